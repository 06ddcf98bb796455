package ru.telbeza.planner.util;

import java.awt.Color;
import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import ru.telbeza.core.application.dbpwdencryption.Encryption;
import ru.telbeza.utils.Translator;

public abstract class GeoUtils {

	private final static Logger logger 	= Logger.getLogger(GeoUtils.class);

	public static String getLocalAddress() throws UnknownHostException {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (java.net.UnknownHostException e) {
			logger.error("getLocaleAdress", e);
			throw e;
		}
	}

	public static Color getColor(String cname) {
		Color color = null;
		if(cname !=null) color = ConfigColor.getColor(cname, true);
		if(color == null) color = Color.white;
		return color;
	}

	public static String getLocalHost() throws UnknownHostException {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (java.net.UnknownHostException e) {
			logger.error("getLocaleAdress", e);
			throw e;
		}
	}

	public static String getIPFromHostName(String hostname) throws UnknownHostException {
		try {
			return InetAddress.getByName(hostname).getHostAddress();
		} catch (java.net.UnknownHostException e) {
			logger.error("getLocaleAdress", e);
			throw e;
		}
	}

	public static String convertHTMLToString(Object html) {
		String chaine = null;
		try { chaine = String.valueOf(html); } catch (Exception e) { return null; }

		// Only text starting exactly with "<html>" is stripped; "<html><b>Name</b></html>" returns
		// "Name", the text between the last '>' before the first closing tag and that tag.
		if (!chaine.startsWith("<html>")) {
			return chaine;
		}
		int p = chaine.indexOf("</");
		int q = 0;
		if (p != -1) {
			q = chaine.lastIndexOf(">", p);
			if (q != -1) {
				return chaine.substring(q + 1, p);
			}
		} else {
			return chaine;
		}
		return chaine;
	}

	/**
	 * The port is free only at the moment the socket closes, so another process may take it before
	 * the caller binds; -1 means no port could be obtained.
	 */
	public static int getLocalFreePort() {
		ServerSocket socket;
		int port = -1;
		try {
			socket = new ServerSocket(0);
			port   = socket.getLocalPort();
			socket.close();
		} catch (Exception e) {
			logger.error("get local free port", e);
		}

		return port;
	}


	/*
	 * Read the given properties file and add it to the system properties.
	 */
     public static void load_custom_props(String path) throws java.io.IOException{
		// The file's entries are merged into the live system properties, so a key already set is
		// overwritten by the file's value.
		Properties myprops =  System.getProperties();
		myprops.load(new FileInputStream(path));
		System.setProperties(myprops);
	}

    /*
	 * Test if the input string is a register and if so it returns its name in the applications and
	 * otherway it returns null;
	 */
	public static String getRegisterName(String register) {

		// Expects the form "#<digits>#..." with the first hash at index 0; "#12#" gives "R12",
		// while text after the second hash is ignored and a non-numeric body gives null.
		int n = register.indexOf("#",1);
		String nbRegister =null;
		if (n != -1) {
			nbRegister = register.substring(1,n);
			try {
				Integer.parseInt(nbRegister);
			} catch (Exception e) {
				return null;
			}
			return "R" +nbRegister;
		}

		return null;
	}

	/**
	 * test if the given file is in fact compress and removes then the compressed extension.<br>
	 * It removes the found expension. It permits to get the initial file of compressed files
	 *
	 * @param path of the file
	 * @return name of file without extention
	 */
	public static String getNameFromPath(String path) {

		String name = path.trim();
		// A separator at index 0 is not treated as one, so "/a.gz" keeps its leading slash;
		// "dir/data.tar.gz" becomes "data.tar" then "data".
		int i = path.lastIndexOf(System.getProperty("file.separator"));

		if (i > 0) {
			name = path.substring(i+1);
		}else {
			name=path;
		}
		if (name.endsWith(".Z")) {
			name=name.substring(0,name.length()-2);
		}else if (name.endsWith(".gz")) {
			name = name.substring(0,name.length()-3);
		}else if (name.endsWith(".bz2")) {
			name = name.substring(0,name.length()-4);
		}
		i = name.lastIndexOf('.');
		if (i > 0) {

			name =name.substring(0,i);
		}

		return name;
	}

	/**
	 * @param pathModel path of the model file
	 * @return model name without directory and extension
	 */
	public static String getModelNameFromPath (String pathModel){

		// Only '/' is taken as the directory separator, and the last dot may lie in a directory
		// name if the file has none.
		int indexFirst=pathModel.lastIndexOf("/");
		int indexLast=pathModel.lastIndexOf(".");
		if (indexLast==-1){
			indexLast=pathModel.length();

		}
		return pathModel.substring(indexFirst+1,indexLast);
	}

	public static String getSuffixFromPath (String pathModel){
		int indexFirst=pathModel.lastIndexOf(".");
		String suffix ="";
		if (indexFirst!=-1){
			suffix=pathModel.substring(indexFirst+1,pathModel.length());

		}
		return suffix;
	}


	/**
	 * Appends to fileRegisters every register of lineRegisters not already present and returns
	 * that same list; registers already there cause the index to move on and the scan to restart.
	 */
	public static ArrayList<Integer> getRegistersInModel(ArrayList<Integer> lineRegisters, ArrayList<Integer> fileRegisters ){

		for (int n = 0; n < lineRegisters.size(); n++) {
			for (int i= 0; i < fileRegisters.size(); i++) {

				Integer reg =  fileRegisters.get(i);

				if (lineRegisters.get(n).equals(reg)) {

					n++;

					if (n >= lineRegisters.size()) {return fileRegisters;} // get the end of the line
					// restart the scan from the first file register
					i=-1;
				}
			}
			fileRegisters.add(lineRegisters.get(n));

		}
		return fileRegisters;

	}

	/**
	 * @param line to analyse
	 * @return the found register (unique in this case) in this line
	 */
	public static ArrayList<Integer> analyseLine( String line){

		// Each "#n#" pair is read as one register, so "#1##2#" gives 1 and 2; a non-numeric body
		// is skipped and duplicates in one line are kept once.
		line = line.trim();
		int length = line.length();
		ArrayList<Integer> registerset = new ArrayList<Integer>();
		if (length == 0) { return registerset;}

		// 1- extract registers
		char current = line.charAt(0);
		int cursor=0;
		while (cursor<length) {
			current = line.charAt(cursor);
			// new register
			if (current == '#') {
				int after_current = line.indexOf("#",cursor+1);

				if (after_current != -1) {

					String chaine = line.substring((cursor+1),after_current);

					try {
						Integer reg= Integer.valueOf(chaine);
						if (!registerset.contains(reg))
							registerset.add(reg);
					} catch (Exception e) {
					}
					cursor = after_current + 1;
				} else {
					cursor++;
				}
			}else
				cursor++;
		}
		return registerset;
	}

	/**
	 * @param modelFile Model file
	 * @param token prefix of each register name
	 * @return vector of strings of regster
	 */
	public static Vector<String> parseModelFile(File modelFile,String token ) {

		// Registers gathered over all lines are sorted numerically before the token prefix is
		// added, so "R" with 2 and 10 gives "R2", "R10"; null means the file could not be opened
		// or read.
		ArrayList<Integer> registers = new ArrayList<Integer>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(modelFile));
		} catch (IOException e) {
			logger.error("Cannot instanciate the reader on the model File" +modelFile,e );
			return null;
		}
		try {
			String line;
			while ((line=reader.readLine()) != null) {
				registers =getRegistersInModel(analyseLine(line), registers);
			}
		} catch (IOException e) {
			logger.error("Cannot get the registers", e);
			return null;

		}

		finally {
			try {
				reader.close();
			} catch (IOException e) {
				logger.error("Cannot close the file");
			}
		}

		Collections.sort(registers);
		int nbReg =registers.size();
		Vector<String> reg= new Vector<String>();
		for (int i=0;i<nbReg;i++)
		{
			reg.add( token+registers.get(i));

		}
		return reg;

	}


	/**
	 * @param command
	 * @param filename
	 */
	static public void openFile( final String command, final String filename) {
		if (logger!= null) logger.debug("openFile(String, String) - exec from GeoUtils.openFile()");
		// The command runs on its own thread so the caller never waits; errors are only logged.
		new Thread() {
			public void run() {
				try {
					Runtime.getRuntime().exec(command + " " + filename);
				} catch (Exception ex) {
					logger.error("run() - Error  opening file ",ex);
				}
			}
		}.start();
	}

	/**
	 * @param srcFile
	 * @param targetFile
	 */
	public static boolean copyFile(File srcFile, File targetFile)
	{
		try{
			FileInputStream fsr = new FileInputStream ( srcFile ) ;
			FileOutputStream fsw = new FileOutputStream ( targetFile ) ;

			int c;
			// Copies one byte per read call; false is returned on any I/O error, and the streams
			// are left open in that case.
			while((c=fsr.read())!=-1) {
				fsw.write(c);
			}
			fsr.close();
			fsw.close();
		} catch (IOException e){
			logger.error(
					"Connot copy file " +srcFile.getName(),e);
			return false;
		}
		return true;

	}


	/**
	 * @param pathfile
	 * @param panel
	 * @param confEditor
	 */
	public static void editFile(String pathfile, Component panel, String confEditor){

		if (pathfile==null)
			JOptionPane.showMessageDialog(panel ,  Translator.translate("THIS_FILE_DOES_NOT_EXIST"));
		else {
			File file = new File(pathfile);
			if (!file.exists())
				JOptionPane.showMessageDialog(panel ,  Translator.translate("THIS_FILE_DOES_NOT_EXIST"));
			else {
				String cmd ="";
				// vi is started in a new terminal => xterm -e vi
				if(confEditor.equals("vi"))
					cmd ="xterm -e " + confEditor + " " +file.getPath();
				else
					cmd =confEditor + " " +file.getPath();
				launchProcessus(cmd,panel, false);
			}
		}
	}

	/**
	 * @param pathList
	 * @param panel
	 * @param confEditor
	 */
	public static void editList(String pathList, JPanel panel, String confEditor ){

		if (pathList==null)
			JOptionPane.showMessageDialog(panel ,  Translator.translate("THIS_LIST_FILE_DONT_EXIST"));
		else {
			File file = new File(pathList);
			if (!file.exists())
				JOptionPane.showMessageDialog(panel ,  Translator.translate("THIS_LIST_FILE_DONT_EXIST"));
			// The editor is launched even when the file does not exist, after the message is
			// shown.
			String cmd =confEditor + " " +file.getPath();
			launchProcessus(cmd,panel, false);
		}

	}

	/**
	 * @param command
	 * @param panel
	 * @param finich wait for the end of the command
	 */
	public static void launchProcessus(final String command, final Component panel, boolean finich) {
		// The process is waited on inside the worker thread; the caller blocks only when finich is
		// true, by joining that thread.
		Thread currentThread = new Thread() {
			public void run() {
				Process p = null;
				try {
					p = Runtime.getRuntime().exec (command);
					p.waitFor();
					p.getOutputStream().close();
					p.getErrorStream().close();

				} catch (Exception e) {
					logger.error("Cannot execute the command " +command,e);
					if(panel != null) JOptionPane.showMessageDialog(panel ,e.getMessage());
				}
			}
		};
		currentThread.start();
		if(finich) {
			try {
				currentThread.join();
			} catch (InterruptedException e) {

				logger.error("error",e);
				if(panel != null) JOptionPane.showMessageDialog(panel ,e.getMessage());
			}
		}

	}

	// search the path of the project accroding to its name
	public static String searchPath(String projName) {
		String projRoot = System.getenv("proj_root");
		String charge = searchCharge(projName);
		// An empty charge means the project sits directly under proj_root.
		if (charge.equals(""))
			return projRoot +"/"+projName;
		else
			return projRoot +"/"+charge+"/"+projName;
	}

	public static String searchCharge(String projName){

		String charge = "";

		File projRoot = new File(System.getenv("proj_root"));
		String[] filesTab = projRoot.list();

		// A match directly under proj_root wins as soon as it is met; otherwise four-character
		// entries are searched one level down, and the first one holding the project is returned.
		for( int compt=0 ; compt < filesTab.length ; compt++ )
		{
			String name = filesTab[compt];
			// cherche le projet dans $proj_root
			if (name.equals(projName)){

				return "" ;

			}else{
				// cherche le prejt dans $proj_root/charge
				if (name.length() == 4){ // on doit etre sur une charge.
					File dir = new File(System.getenv("proj_root") + "/" + name);

					if (dir.isDirectory()){

						String[] dirList = dir.list();
						if (dirList != null){
							for (int i=0; i<dirList.length; i++)
							{
								String nameDir = dirList[i];
								// cherche le projet dans $proj_root/charge
								if (nameDir.equals(projName)){

									return name ;

								}

							}
						}
					}
				}



			}
		}

		return charge;
	}

	/**
	 * @param user user name
	 * @param passwdIn
	 */
	public static String getPlannerPassword(String user, String passwdIn) {
		// A null password or one equal to the user name yields the user name itself; any other
		// value is decrypted with the "PLANNERPASSWD" key.
		if(passwdIn == null || user.equals(passwdIn)) return user;
		else return Encryption.decrypterTxt64("PLANNERPASSWD",passwdIn);
	}


}
