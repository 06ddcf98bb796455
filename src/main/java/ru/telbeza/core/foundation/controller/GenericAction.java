package ru.telbeza.core.foundation.controller;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.EventObject;

import org.apache.log4j.Logger;

/**
 * Une action peut etre active (enabled) ou pas (disabled) c'est la classe de controle
 * qui a pour charge d'activer & desactiver l'action. Une fois activee une action doit etre souscrite (avec subscribe) ainsi le controlleur
 * permet de donner la main a l'action qui pourra etre appelee par le noyau SWING <br>
 * Cette classe s'appuie sur les interfaces classiques java.awt.event.* & javax.swing.event, ainsi plus besoin d'ecrire
 * un ActionListener, MouseListener, ... par commande <br>
 * Attention : une action doit etre liee directement a une methode publique d'une classe public
 *
 */
public class GenericAction extends GenericEventAdapter implements ActionI
{ 
	//*************************************************************************
	// Fields
	//*************************************************************************
    private static final Logger LOGGER = Logger.getLogger(GenericAction.class);

    private Object          task_;
    private String          methodname_;
    private String          checkmethodname_;
    private boolean         modal_;
    private Method          method_;
    private Method          checkMethod_;

	//*************************************************************************
	// Constructors & Init
	//*************************************************************************
    /**
     * Constructeur par defaut sans methode d'activation
     * @param	task		objet cible de la methode
     * @param	methodname	nom de la methode a executer
     * @param	source		composant source de l'action
     * @param	eventClass	type d'evenement traite (ActionEvent|MouseEvent|MenuEvent|...)
     */
    public GenericAction(Object task, String methodname, Object source, Class eventClass)
    {
        this(task, methodname, null, source, eventClass, (Class) null, false);
    }

    public GenericAction(Object task, String methodname, Object source, Class eventClass, String listenerMethodName)
    {
        this(task, methodname, null, source, eventClass, null, listenerMethodName, false);
    }

    /**
     * Constructeur par defaut avec methode d'activation
     * @param	task			objet cible de la methode
     * @param	methodname		nom de la methode a executer
     * @param	checkmethodname	nom de la methode d'activation
     * @param	source			composant source de l'action
     * @param	eventClass		type d'evenement traite (ActionEvent|MouseEvent|MenuEvent|...)
     * @param 	modal 			indicateur modal de l'action
     */
    public GenericAction(Object task, String methodname, String checkmethodname, Object source, Class eventClass, boolean modal)
    {
        this(task, methodname, checkmethodname, source, eventClass, (Class) null, modal);
    }

    /**
     * Constructeur avec un type de listener specifique.
     * @param task - objet cible de la methode
     * @param methodname - nom de la methode a executer
     * @param checkmethodname - nom de la methode d'activation
     * @param source - composant source de l'action
     * @param eventClass - type d'evenement traite (ActionEvent|MouseEvent|MenuEvent|...)
     * @param listenerClass - specifie le eventlistener
     * @param modal - indicateur modal de l'action
     */
    public GenericAction(Object task, String methodname, String checkmethodname, Object source, Class eventClass, Class listenerClass, boolean modal)
    {
        this(task, methodname, checkmethodname, source, eventClass, listenerClass, (String) null, modal);
    }

    public GenericAction(Object task, String methodname, String checkmethodname, Object source,
    Class eventClass, Class listenerClass, String listenerMethodName, boolean modal)
    {
        super(source, eventClass, listenerClass, listenerMethodName);
        task_ = task;
        modal_ = modal;
        methodname_ = methodname;
        checkmethodname_ = checkmethodname;
        try
        {
            // The handler must be public, take exactly one argument of the event class, and be
            // found on the target's class; otherwise construction fails with a RuntimeException.
            method_ = task_.getClass().getMethod(methodname_, new Class[]
            {
                getEventClass()
            });
            // The check method must be public, take no arguments and return boolean.
            if ( checkmethodname != null )
            {
                checkMethod_ = task_.getClass().getMethod(checkmethodname_, new Class[] { });
            }
        }
        catch ( SecurityException securityEx)
        {
            throw new RuntimeException("The security manager prevented access to the method '" + methodname + "'", securityEx);
        }
        catch ( NoSuchMethodException noSuchMethodEx )
        {
            // A null task throws a NullPointerException at the lookup before reaching this
            // message.
            throw new RuntimeException("Class '" + task.getClass() + "' has no such method '" + methodname + "'", noSuchMethodEx );
        }
    }


    public void eventNotified(EventObject e)
    {
        if ( task_ != null )
        {
            try
            {
                // Exceptions from the handler are logged and rethrown unchecked to the event
                // dispatching code.
                invoke( e );
            }
            catch ( IllegalAccessException illegalAccessEx)
            {
                LOGGER.error("Illegal Access", illegalAccessEx );
                throw new RuntimeException("Illegal access : " + illegalAccessEx.getMessage());
            }
            catch ( InvocationTargetException invocationEx )
            {
                LOGGER.error("Invocation error", invocationEx.getTargetException() );
                throw new RuntimeException( invocationEx );
            }
        }
    }

	//*************************************************************************
	// Implements ActionI
	//*************************************************************************
    /**
     * subscribes the action.
     */
    public void subscribe()
    {
        super.subscribe();
    }

    /**
     * unsubscribes the action.
     */
    public void unsuscribe()
    {
        super.unsubscribe();
    }

    /**
     * Activates or passivates the action.
     */
    public void setEnabled(boolean state)
    {
        // Sources that are not Components are left unchanged.
        if ( super.getSource() instanceof Component )
            ((Component) super.getSource()).setEnabled(state);
    }

    /**
     * Checks if the action is active or not.
     * @return true if the action is active false otherwise
     */
    public boolean isEnabled()
    {
        // Non-Component sources always report false.
        return super.getSource() instanceof Component ? ((Component) super.getSource()).isEnabled() : false;
    }

    /**
     * Checks if the action must be active or not. Evaluates the activation method.
     * @return the activation status
     */
    public boolean isActivable()
    {
        if ( task_ != null && checkmethodname_ != null )
        {
            try
            {
        		// The check method must return a non-null Boolean; null leads to a
        		// NullPointerException.
        		Boolean status = (Boolean) checkMethod_.invoke(task_);
                return status.booleanValue();
            }
            catch ( IllegalAccessException illegalAccessEx )
            {
                StringBuffer msg = new StringBuffer( "Illegal Access" );
                if ( checkMethod_ != null )
                {
                    if (! Modifier.isPublic( checkMethod_.getDeclaringClass().getModifiers() ) )
                    {
                        msg.append(". Class should be public: " + checkMethod_.getDeclaringClass() );
                    }
                    else
                    {
                        msg.append(": cannot invoke ").append( checkMethod_ );
                    }
                }

                LOGGER.error( msg.toString(), illegalAccessEx );
                throw new RuntimeException( illegalAccessEx );
            }
            catch ( InvocationTargetException invocationEx )
            {
                throw new RuntimeException(invocationEx.getTargetException());
            }
            catch ( IllegalArgumentException illegalArgumentEx  )
            {
                LOGGER.error( "Argument mismatch for class '" + task_.getClass() + "' method '" + checkmethodname_ + "' with 1 null argument" );
                throw new RuntimeException( illegalArgumentEx );
            }
        }
        return true;
    }

	//*************************************************************************
	// Methode
	//*************************************************************************
    /**
     * La methode invoque la methode associee a l'action.
     * @throws InvocationTargetException
     */
    private void invoke(EventObject e) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        Object params[] = new Object[]
            { e };
        // Runs on the thread delivering the event, usually the Swing event thread.
        method_.invoke(task_, params);
    }

   
    public String getCheckMethodName()
    {
    	return checkmethodname_;
    }
    
    public String getMethodName()
    {
    	return methodname_;
    }
    
    public boolean isModal() 
    {
    	return modal_;
    }
    
    public String toString()
    {
    	return "action=" + methodname_;
    }
    
}
