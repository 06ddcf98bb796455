/*
 * Offers a command, bound to Ctrl+I, that makes the context's Properties component update its
 * properties. The builder is applicable exactly when the context supplies a Properties instance.
 * The command keeps that instance and returns whatever status its updateProperties call gives.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import ru.telbeza.core.component.properties.Properties;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * The Class PropertiesCommandBuilder.
 */
public class PropertiesCommandBuilder extends CommandBuilder {

    /**
     * Instantiates a new properties command builder.
     */
    public PropertiesCommandBuilder() 
    {
        init();
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#isApplicableTo(ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public boolean isApplicableTo(ContextI context) 
    {
        Properties propertiesComponent = context.getInput(Properties.class);
        // Only the presence of a Properties component counts; nothing else in the context is
        // checked.
        return (propertiesComponent != null);
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#buildCommand(ru.telbeza.core.foundation.command.ContextI)
     */
    @Override
    public CommandI buildCommand(ContextI context) 
    {
        Properties propertiesComponent = context.getInput(Properties.class);  
        // buildCommand repeats the lookup and returns null if the context no longer supplies the
        // component.
        return (propertiesComponent == null ? null : new PropertiesCommand(propertiesComponent));            
    }

    /**
     * Initialises the command builder.
     */
    private void init() 
    {
        // The label and description are set to these literal strings exactly as written.
        setLabel("PROPERTIES");
        setImage(ImageIconService.getGaiaIcon("props.png").getImage());
        setDescription("PROPERTIES_TOOLTIP");
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.command.CommandBuilder#getKeyStroke()
     */
    @Override
    public KeyStroke getKeyStroke()
    {        
        return KeyStroke.getKeyStroke(KeyEvent.VK_I,  KeyEvent.CTRL_DOWN_MASK);
    }

    /**
     * The Class PropertiesCommand.
     */
    private class PropertiesCommand implements CommandI {

        /**
         * This is the component captured when the command was built; execute always acts on it,
         * whatever the context holds later.
         */
        private Properties propertiesComponent_;

        /**
         * Instantiates a new properties command.
         *
         * @param propertiesComponent the properies component
         */
        public PropertiesCommand(Properties propertiesComponent) 
        {
            this.propertiesComponent_=propertiesComponent;
        }

        /* (non-Javadoc)
         * @see ru.telbeza.core.foundation.command.CommandI#execute()
         */
        @Override
        public Status execute() 
        {
            System.out.println("START PROPERTIES DIALOG");
            // The status comes straight from updateProperties; apart from it, the command's only
            // effect is the console line printed before it.
            return propertiesComponent_.updateProperties();                    
        }

        @Override
        public boolean isUndoable() {
            // The command is not undoable, and undo, getInput and getOutput all return null.
            return false;
        }

        @Override
        public Status undo() 
        {
            return null;
        }

        @Override
        public Object[] getInput() 
        {
            return null;
        }

        @Override
        public Object getOutput() 
        {
            return null;
        }
    }
}
