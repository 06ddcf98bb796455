package ru.telbeza.planner.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import ru.telbeza.planner.io.ExcelXLSAction;
import ru.telbeza.planner.io.ExcelXLSXAction;

/**
 * This class is in charge of reading the data present in an excel file or .csv
 * file and returning it.
 */

public class AppendExcelData {

  private static final Logger LOGGER = Logger.getLogger(AppendExcelData.class);

  /**
   * Read an xls file.
   * 
   * @param file File which the data is read
   * @return Data of the file.
   */

  public static StringBuffer readXLSFile(File file) {

    StringBuffer dataBuff = new StringBuffer();

    FileInputStream xlsInput = null;

    try {
      xlsInput = new FileInputStream(file);

      // Get a workbook
      HSSFWorkbook workbook = new HSSFWorkbook(xlsInput);

      int sheetCount = workbook.getNumberOfSheets();

      // More than one sheet uses the many-sheet layout; a workbook with one sheet or none goes
      // through the one-sheet path.
      if (sheetCount > 1) {
        dataBuff = ExcelXLSAction.createDataFromManySheet(workbook);
      } else {
        dataBuff = ExcelXLSAction.createDataFromOneSheet(workbook);
      }

    } catch (Exception e) {
      // Any failure while opening or parsing, including a file that is not a valid xls workbook,
      // is logged and gives null rather than an empty buffer.
      LOGGER.error("Cannot read the excel file: " + file.getAbsolutePath(), e);
      return null;

    } finally {
      if (xlsInput != null) {
        try {
          // The stream is closed on every path; a failure to close also gives null, even when the
          // data was read in full.
          xlsInput.close();

        } catch (Exception e) {
          LOGGER.error("Cannot close the excel file: " + file.getAbsolutePath(), e);
          return null;
        }

      }
      // The Excel actions may give null; that is passed through as null so callers see a single
      // failure value.
      if (dataBuff == null) {
        return null;
      }

    }
    return dataBuff;
  }

  /**
   * Read an xlsx file.
   * 
   * @param file File which the data is read
   * @return Data of the file.
   */

  public static StringBuffer readXLSXFile(File file) {

    StringBuffer dataBuff = new StringBuffer();

    FileInputStream xlsInput = null;

    try {
      xlsInput = new FileInputStream(file);

      // Get a workbook
      XSSFWorkbook workbook = new XSSFWorkbook(xlsInput);

      int sheetCount = workbook.getNumberOfSheets();

      // Same split as the xls reader: a single sheet or none goes through the one-sheet path.
      if (sheetCount > 1) {
        dataBuff = ExcelXLSXAction.createDataFromManySheet(workbook);
      } else {
        dataBuff = ExcelXLSXAction.createDataFromOneSheet(workbook);
      }

    } catch (Exception e) {
      LOGGER.error("Cannot read the excel file: " + file.getAbsolutePath(), e);
      return null;

    } finally {
      if (xlsInput != null) {
        try {
          xlsInput.close();

        } catch (Exception e) {
          // A close failure discards the data already read and gives null.
          LOGGER.error("Cannot close the excel file: " + file.getAbsolutePath(), e);
          return null;
        }

      }
      if (dataBuff == null) {
        return null;
      }

    }
    return dataBuff;
  }

  /**
   * Read a csv file.
   * 
   * @param file File which the data is read
   * @return Data of the file.
   */

  public static StringBuffer readCSVFile(File file) {

    StringBuffer dataBuff = new StringBuffer();

    BufferedReader bufferReader = null;

    try {
      // Lecture du fichier par les lignes
      bufferReader = new BufferedReader(new FileReader(file));

      String line = "";

      // Each line is stored with a trailing newline whatever the source line ending was, so an
      // empty file gives an empty buffer, not null.
      while ((line = bufferReader.readLine()) != null) {

        dataBuff.append(line + "\n");
      }
    } catch (Exception e) {
      LOGGER.error("Cannot read the csv file: " + file.getAbsolutePath(), e);
      // A missing or unreadable file gives null; the default platform charset decodes the file.
      return null;
    } finally {
      if (bufferReader != null) {
        try {
          bufferReader.close();
        } catch (Exception e) {
          LOGGER.error("Cannot close the csv file: " + file.getAbsolutePath(), e);
          return null;
        }

      }
    }

    return dataBuff;
  }

}
