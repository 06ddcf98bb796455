/*
 * Collects diagnostic data about the running application into one ZIP file in the system temporary
 * directory. A caller may set a log file path and a crash cause, then calls buildZip. buildZip
 * stamps a base name, opens the archive and calls one writer per entry in a fixed order. Each
 * writer opens its entry through addNewEntry and closes it before the next one starts. Before each
 * step the shared Status object gets a message and percentage, so observers can follow the build.
 */
package ru.telbeza.core.foundation.component.debug;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.SystemUtils;

import ru.telbeza.core.business.io.file.FileUtils;
import ru.telbeza.core.foundation.application.console.OutputListConsole;
import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.utils.Translator;

/**
 * Класс для создания debug архива
 */
public class DebugArchiveBuilder{

	/*
	 * Имя внутренней директории (base name)
	 */
	private String dirName_;	

	private String user_;
	private String appName_;
	private String appVersion_;
	/**
	 * Optional: when null, buildZip skips the log step and does not count it.
	 */
	private String logFilePath_;
	private Status status_;
	/**
	 * Optional: when null, the stack trace step is skipped and not counted.
	 */
	private Throwable crashCause_;

	
	
	/**
	 * Divisor for progress percentages. It is 0 until buildZip first sets it, so the first
	 * progress call reports 0 through the zero guard.
	 */
	private int stepsCount_;

	
	
	public DebugArchiveBuilder(String appName, String appVersion){
		appName_ = appName;
		appVersion_ = appVersion;
		// Falls back to "unknown" when the property is absent. The value also goes into the
		// archive name and into app_info.txt.
		user_ = System.getProperty("user.name", "unknown");
		status_ = Status.fromError(Translator.translate("IDLE"));
	}
	
	
	
	/*
	 * Статус построения архива, на который можно подписаться для отслеживания прогресса
	 */	
	public Status getStatus(){
		return status_;
	}
	
	
	
	/*
	 * Передаем в класс полный путь к log-файлу 
	 */ 
	public void setLogFilePath(String logFilePath){
		logFilePath_ = logFilePath;
	}
	
	
	
	/*
	 * Передаем в класс причину отлова exception
	 */
	public void setCrashCause(Throwable error){
		crashCause_ = error;		
	}
	
	
	
	/**
	 * Инициализация base name
	 */
	private void initBaseDirName(){
		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();		
		calendar.setTimeInMillis(now);		
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the + 1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		
		StringBuilder buf = new StringBuilder();
		buf.append(appName_).append('-').append(appVersion_).append('-').append(user_).append('-');
		// Each field after the year is written as tens digit then units digit, which pads it to
		// two digits. March 5 at 09:07:03 gives 0305090703 after the four-digit year.
		buf.append(year).append(month / 10).append(month % 10);
		buf.append(day / 10).append(day % 10);
		buf.append(hour / 10).append(hour % 10);
		buf.append(minute / 10).append(minute % 10);
		buf.append(second / 10).append(second % 10);
		dirName_ = buf.toString();
	}
	
	/**
	 * Построение архива во временной директории.
	 * Последовательно записывает в ZIP информацию о приложении, свойства Java, окружение,
	 * log-файл, стек исключения, файлы конфигурации и (в Linux) сведения о процессе и системе,
	 * обновляя статус выполнения.
	 *
	 * @return созданный ZIP-файл
	 */
	public File buildZip() throws IOException{
		status_.setWorking(true);
		// устанавливаем процент выполнения операции (0/14)
		progress(Translator.translate("INITIALIZING"), 0);
		initBaseDirName();
		
		// Получение пути к архиву во временной директории
		String tmpDirName = System.getProperty("java.io.tmpdir");
		File f = new File(tmpDirName + File.separator + dirName_ + ".zip");
		
		// Инициализация ZIP-потока, в который записываем полученные данные 
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(f));
		
		// Задаем количество шагов для calculate progress
		int step = 1;
		// 14 counts every possible step: both optional ones, all six Linux ones, and closing as
		// step 14. Closing reaches 100 percent only when all of them ran. Off Linux with no log or
		// crash, closing is step 6, giving 100*6/14 = 42 percent.
		stepsCount_ = 14;
		
		// Последовательный вызов всех методов записи с расчетом процента выполнения операции		
		progress(Translator.translate("WRITING_APP_INFO"), step++);
		writeInfoData(zipOut);
		
		progress(Translator.translate("WRITING_JAVA_PROPERTIES"), step++);
		writeSystemProperties(zipOut);
		
		progress(Translator.translate("WRITING_ENVIRONMENT"), step++);
		writeEnvironment(zipOut);
		
		if(logFilePath_ != null){
			progress(Translator.translate("WRITING_LOG_FILE"), step++);
			writeFile(zipOut, "app_log.txt", logFilePath_, false);
		}
		
		if(crashCause_ != null){
			progress(Translator.translate("WRITING_STACK_TRACE"), step++);
			writeCrashCause(zipOut);
		}
		
		progress(Translator.translate("WRITING_ADMIN_CONFIG_FILES"), step++);
		writeAdminConfigFiles(zipOut);
		
		progress(Translator.translate("WRITING_USER_CONFIG_FILES"), step++);
		writeUserConfigFiles(zipOut);
		
		if("Linux".equals(SystemUtils.OS_NAME)){
			// The path is resolved to this JVM's own process directory before the command runs.
			// Passed as /proc/self, ls would list the descriptors of its own process.
			File self = new File("/proc/self/fd");
			String lsCmd[] = {"/bin/ls", "-l", self.getCanonicalPath()};  // $NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			progress(Translator.translate("WRITING_LIST_OF_OPEN_FILES"), step++);
			writeLinuxCommandOutput(zipOut, "proc_openfiles.txt", lsCmd); // $NON-NLS-1$
			
			progress(Translator.translate("WRITING_CMDLINE"), step++);
			// Arguments in /proc/self/cmdline are separated by NUL bytes, so the true flag turns
			// each separator into a newline.
			writeFile(zipOut, "proc_cmdline.txt", "/proc/self/cmdline", true); // $NON-NLS-1$
			
			progress(Translator.translate("WRITING_PROC_SELF_STATUS"), step++);
			writeFile(zipOut, "proc_status.txt", "/proc/self/status", false); // $NON-NLS-1$
			
			progress(Translator.translate("WRITING_PROC_CPUINFO"), step++);
			writeFile(zipOut, "sys_cpuinfo.txt", "/proc/cpuinfo", false); // $NON-NLS-1$
			
			progress(Translator.translate("WRITING_PROC_MEMINFO"), step++);
			writeFile(zipOut, "sys_meminfo.txt", "/proc/meminfo", false); // $NON-NLS-1$
			
			String ifconfigCmd[] = {"/sbin/ifconfig", "-a"}; // $NON-NLS-1$ $NON-NLS-1$
			progress(Translator.translate("WRITING_NETWORK_INTERFACES_INFO"), step++);
			writeLinuxCommandOutput(zipOut, "sys_network.txt", ifconfigCmd); // $NON-NLS-1$
		}
		progress(Translator.translate("CLOSING_ZIP"), step++);
		zipOut.close();
		return f;
	}
	
	
	
	/*
	 * Обновляет статус: сообщение и процент выполнения относительно ожидаемого количества шагов.
	 */
	private void progress(String msg, int stepIndex){
		// Integer arithmetic truncates: step 3 of 14 gives 300 / 14 = 21 percent.
		status_.setProgress(msg, stepsCount_ == 0?0:(100 * stepIndex / stepsCount_));
	}
	
	
	
	private void addNewEntry(ZipOutputStream zipOut, String fileName) throws IOException{
		// Prefixing with dirName_ keeps every entry inside one top-level folder of the archive.
		ZipEntry entry = new ZipEntry(dirName_ + "/" + fileName);
		zipOut.putNextEntry(entry);		
	}
	
	
	
	private void writeUserConfigFiles(ZipOutputStream zipOut) throws IOException{
		File dir = IOConfigBuilder.instance().getRoot();
		// A null root adds no entry at all for user configuration.
		if(dir != null){
			int rootPathLength = dir.getAbsolutePath().length();
			walkDirectoryTree("ConfigUser", rootPathLength, dir, zipOut);
		}

	}
	
	
	
	private void writeAdminConfigFiles(ZipOutputStream zipOut) throws IOException{
		String path = System.getProperty("APPLISITE");
        if(path != null){
        	File dir = new File(path);
        	// The root path length is later cut from each file path. What remains is a relative
        	// part that starts with the separator.
        	int rootPathLength = dir.getAbsolutePath().length();
        	walkDirectoryTree("ConfigAdmin", rootPathLength, dir, zipOut);
        }
	}

	/**
	 * Рекурсивно записывает в архив все файлы директории.
	 * @param rootPathLength длина пути в файловой системе до корневой директории
	 */
	private void walkDirectoryTree(String prefix, int rootPathLength,
			File dir, ZipOutputStream zipOut) throws IOException {		
		// listFiles returns null when dir is not a readable directory, so such a subtree adds
		// nothing.
		File[] files = dir.listFiles();
		if(files == null){
			return;
		}
		for(File f: files){
			// Symbolic links to directories are not followed, which also stops link cycles. They
			// fall through to writeFile, where opening a directory as a stream fails and the entry
			// holds the error text.
			if(f.isDirectory() && !FileUtils.isSymLink(f)){
				walkDirectoryTree(prefix, rootPathLength, f, zipOut);
			}else{
				String absolutePath = f.getAbsolutePath();
				// With root /opt/conf and file /opt/conf/a/b.xml, the remainder is /a/b.xml,
				// giving entry ConfigAdmin/a/b.xml under the base folder.
				String relativePath = absolutePath.substring(rootPathLength);
				writeFile(zipOut, prefix + relativePath, absolutePath, false);
			}		
		}
	}

	private void writeInfoData(ZipOutputStream out) throws IOException{
		addNewEntry(out, "app_info.txt"); // $NON-NLS-1$
		StringBuilder buf = new StringBuilder();
		buf.append("Application: ").append(appName_).append('\n');	
		buf.append("Version: ").append(appVersion_).append('\n');
		buf.append("User: ").append(user_).append('\n');
		byte[] bytes = buf.toString().getBytes(UTF8);
		out.write(bytes);
		out.closeEntry();
	}
	
	
	
	private void writeSystemProperties(ZipOutputStream out)	throws IOException {
		addNewEntry(out, "java_properties.txt"); // $NON-NLS-1$ 
		// Properties.store writes a comment line and a timestamp line before the pairs and escapes
		// characters outside Latin-1. It leaves the stream open, so the entry can still be closed.
		System.getProperties().store(out, "System properties"); // $NON-NLS-1$
		out.closeEntry();		
	}


	
	private void writeEnvironment(ZipOutputStream out) throws IOException{
		addNewEntry(out, "environment.txt");
		Map<String, String> env = System.getenv();
		for(Map.Entry<String, String> entry: env.entrySet()){
			// Lines are written as key=value in the map's iteration order.
			String line = entry.getKey() + '=' + entry.getValue() + '\n';
			byte[] bytes = line.getBytes(UTF8);
			out.write(bytes);
		}
		out.closeEntry();
	}
	
	
	
	private void writeLinuxCommandOutput(ZipOutputStream out, String name,  String[] command) throws IOException{
		addNewEntry(out, name);		
		OutputListConsole list = new OutputListConsole();
		ProcessExec exec = new ProcessExec(list);
		exec.executeCommand(command, null, true);
		// Only the collected standard output is copied into the entry.
		for(String line: list.getStandardOutput()){
			line = line + '\n';
			out.write(line.getBytes(UTF8));
		}
		out.closeEntry();
	}
	
	private static final Charset UTF8 = Charset.forName("UTF-8"); //$NON-NLS-1$
	
	private void writeFile(ZipOutputStream out, String name, String path, boolean convertNullChars) throws IOException{
		addNewEntry(out, name);
		try{
			FileInputStream fis = new FileInputStream(path);
			BufferedInputStream in = new BufferedInputStream(fis);
			int value;
			while((value = in.read()) != -1){
				// Bytes are copied one at a time through the buffered stream. When
				// convertNullChars is set, each zero byte becomes a newline.
				out.write(convertNullChars && (value == 0) ? '\n' : value);
			}
			in.close();	
		}catch(IOException e){
			// A failure to open or read is not propagated. The entry still exists and ends with
			// the error message, after any bytes already copied.
			out.write(("Error: " + e.getMessage()).getBytes(UTF8));
		}
		out.closeEntry();			
	}

	private void writeCrashCause(ZipOutputStream out) throws IOException{
		addNewEntry(out, "stack_trace.txt");
		Throwable error = crashCause_;
		StringBuilder buf = new StringBuilder();
		// Walks the cause chain, writing each throwable's class name and frames; the message is
		// not included. A throwable that is its own cause ends the loop instead of repeating
		// forever.
		while(error != null){
			StackTraceElement[] stack = error.getStackTrace();
			buf.append(error.getClass().getName()).append('\n');
			for(StackTraceElement  e: stack){
				buf.append("   at ").append(e.getClassName()).
					append('#').append(e.getMethodName()).
					append(" (").append(e.getFileName()).
					append(':').append(e.getLineNumber()).
					append(")\n");
			}
			Throwable cause = error.getCause();
			if(cause != error){
				if(cause != null){
					// The header is written only when another throwable follows.
					buf.append("Caused by:\n");
				}
				error = cause;
			}else{
				error = null;
			}
		}
		out.write(buf.toString().getBytes(UTF8));
		out.closeEntry();
	}
}
