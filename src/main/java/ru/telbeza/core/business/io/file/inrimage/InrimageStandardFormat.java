package ru.telbeza.core.business.io.file.inrimage;

import ru.telbeza.core.business.io.file.cst.CstStandardFormat;

public class InrimageStandardFormat extends CstStandardFormat
{

	/**
	 * <li> 2  CST length of the header
	*/
	public final static int  CST_CHF_HEADLENGTH=2;       /*  0x02  CST length of the header */
	/**
	 * <li> 3  CST CDP number
	*/
	public final static int  CST_CHF_CDP_NUMBER=3;       /*  0x03  CST CDP number    */
	/**
	 * <li> 18  CST Line Number
	*/
	public final static int  CST_CHF_LINE_NUMBER=18;     /* 0x12  CST line number */


	/**
	 * Labels are indexed 0 and 1, in the order the reader loops over them.
	 */
	private static String wordLabels[] = {
						 "CDP number",	//	0x03
						 "Line number(3D)" // 0x12
                                                 };

	
  
  // size in bytes of every trace word
  private int _sizeWord = 4;
  

  /**
   * constructor to create InrimageStandardFormat
   */
  public InrimageStandardFormat()
  {
    super();
  }

  /**
   * labels of the trace header words
   */
  @Override
  public String []getTraceWordLabels()
  {
    return wordLabels;
  }

  @Override
  public int getWordSize(int i)
  {return _sizeWord;}

}
