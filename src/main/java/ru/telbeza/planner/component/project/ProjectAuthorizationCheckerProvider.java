package ru.telbeza.planner.component.project;

import org.apache.log4j.Logger;

import ru.telbeza.planner.util.ProcessExecutor;

/**
 * This class provides the instance implementing
 * 	ProjectAuthorizationCheckerI.
 * 
 * 
 */
public class ProjectAuthorizationCheckerProvider {

	/******************
	 * CONSTANT(S)
	 ******************/
	
	private static final Logger logger = 
		Logger.getLogger(ProjectAuthorizationCheckerProvider.class);
		
	/******************
	 * MEMBER(S)
	 ******************/
	
	private String osName_;
	
	/**
	 * Lazily created singleton; the null check is not synchronized.
	 */
	private static ProjectAuthorizationCheckerProvider instance_;
	
    /**
     * @return ProjectAuthorizationCheckerProvider for 
     * the current OS.
     */
    public static ProjectAuthorizationCheckerProvider getInstance() {
        if (instance_ == null) {
            instance_ = new ProjectAuthorizationCheckerProvider();
        }
        
        return instance_;
    }
	
	/******************
	 * CONSTRUCTOR(S)
	 ******************/
	
	private ProjectAuthorizationCheckerProvider() {
		init();
	}
	
	/******************
	 * PRIVATE METHOD(S)
	 ******************/
	
	private void init() {
		// The OS name is read once, when the singleton is built, and get() relies on it being
		// non-null.
		osName_ = System.getProperty("os.name");
	}

	/******************
	 * PUBLIC METHOD(S)
	 ******************/
	/**
	 * @return ProjectAuthorizationCheckerI for 
	 * 		the current OS.
	 */
	public ProjectAuthorizationCheckerI get() {	
	    
		// ? Special class for all Unix 
		return (osName_.equals("Linux") || osName_.equals("Unix")) 
			? new UnixProjectAuthorizationChecker()
				: new DefaultProjectAuthorizationChecker();

	}
	
	/****************************
	 * INNER CLASSE(S)
	 ****************************/
		
	/**
	 * @see ProjectAuthorizationCheckerProvider#get()
	 */
	public static interface ProjectAuthorizationCheckerI {
		
		public boolean checkEdition(ProjectDescriptionModel model);
		
	}
	
	// Default implementation - edition 
	// is always allowed
	public static class DefaultProjectAuthorizationChecker 
		implements ProjectAuthorizationCheckerI {
		
		public boolean checkEdition(ProjectDescriptionModel p) {
			return true;
		}	
		
	}
	
	public static class UnixProjectAuthorizationChecker 
		implements ProjectAuthorizationCheckerI {
		
		/******************
		 * MEMBER(S)
		 ******************/
		
		private String userName_;
		
		/******************
		 * CONSTRUCTOR(S)
		 ******************/

		public UnixProjectAuthorizationChecker() {
		    userName_ = System.getProperty("user.name");
		}
		
		/******************
		 * PUBLIC METHOD(S)
		 ******************/

		
		public boolean checkEdition(ProjectDescriptionModel p) {
			
		    
			boolean type = p.isTemplate(); 
			
			if (!type) {
			    
				// ? Always granted permissions 
				return true;
			}
			
			String groupName = null;
			String userName = null;
			
			if (p.getAuthorizationType() != null &&
					p.getAuthorizationType().length() != 0) {
			    
				if (p.getAuthorizationType() != null) {
					groupName = p.getAuthorizationCondition();
					
					return checkGroupName(groupName);
				} else {
					return false;
				}

			} else {			
				return true;
			}

		}
		
		/******************
		 * PRIVATE METHOD(S)
		 ******************/

		
		private String[] getGroups() {
		
		    ProcessExecutor pexec = new ProcessExecutor();
			
			String groupsCmd = "id -nG";
			// "id -nG" prints the current user's group names separated by spaces and ends the line,
			// so the output is trimmed and split on single spaces. If the process cannot be started,
			// an empty array is returned, which makes every group check fail.
			Process process = pexec.exec(groupsCmd,
					null);
			
			// ? Something is wrong
			if (process == null) {
				logger.error("Cannot create the Process for the command: " +
						groupsCmd);
	                
                return new String[0];
			} else {
			    pexec.waitFor();
			    StringBuffer sbuf = pexec.getInput();

				return sbuf.toString().trim().split(" ");
			}
		}
		
		/**
		 * A null group name grants access. Otherwise the name must equal one of the user's groups
		 * exactly, including case.
		 */
		private boolean checkGroupName(String groupName) {
            if (groupName == null) {
                // ? We should always go?
                return true;
            }

			String[] groups = getGroups();
			
			for (int i = 0; i < groups.length; i++) {
				if (groups[i].equals(groupName)) {
					return true;
				}
			}
			
			return false;
		}
		
		private boolean checkUserName(String userName) {
			return (userName == null) 
				? true : userName_.equals(userName);
		}
		
	
	}
		
}
