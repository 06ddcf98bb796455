/*
 * Lays out a welcome text, a status/error label and, only when suggestions are enabled, a hidden
 * helper row holding a combo box and a "Use this" button. These are stacked in a GridBagLayout at
 * the top of the panel, and the editor later adds its own GUI into the centre of the BorderLayout.
 * The editor drives it in order: showSuggestionsPanel reveals the row with a loading message, then
 * setMatchingCandidates or showErrorMessage replaces that message.
 */
package ru.telbeza.core.foundation.component.useremail;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * A visual component suited for use within e-mail editors,
 * which hosts the config editor and adds
 * suggestions of e-mail adresses.
 */
class UserEmailAddressPanel extends JPanel{

    //CLASS ATTRIBUTES
    private static final String WELCOME_TEXT = "" +
    		  "<html><b>Please enter your e-mail below</b><br>Some features require your" +
    		  " e-mail address, e.g. so support or operators can get back to you." +
    		  "<br>It will be saved for next times." +
    		  "<br>{SUGGESTIONS_PLACEHOLDER}" +
    		  "Please check that the bottom field contains your correct e-mail address, and validate.</html>";
    
    //PRIVATE ATTRIBUTES
    private JLabel messagesLabel_;
    
    private JPanel helperPanel_;
    private JComboBox suggestions_;
    private JButton yepThatsMe_;
    
    
    //CONSTRUCTION
    
    /**
     * Creates the panel with a message place holder and a helper panel,
     * both initially empty (with no text and not visible).
     */
    UserEmailAddressPanel(boolean withSuggestions){
        messagesLabel_ = new JLabel("", SwingConstants.LEFT);
        
        helperPanel_ = new JPanel();
        suggestions_ = new JComboBox();
        yepThatsMe_ = new JButton("Use this");
        
        //initially hide
        helperPanel_.setVisible(false);
        
        //lay it out
        setLayout(new BorderLayout(4, 4));    
        helperPanel_.setLayout(new BorderLayout(4, 4));    
        helperPanel_.add(suggestions_, BorderLayout.CENTER);
        helperPanel_.add(yepThatsMe_, BorderLayout.EAST);
        // The button stays disabled until at least one candidate arrives, so it cannot copy an
        // empty selection.
        yepThatsMe_.setEnabled(false);
        
        //give a little margin to messages
        messagesLabel_.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        helperPanel_.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        //avoid pitfalls of Border layout, since helper panel or message labels might not be present
        JPanel content = new JPanel(new GridBagLayout());
        Insets insets = new Insets(2,2,2,2);
        // The placeholder becomes an extra paragraph when suggestions are enabled, and nothing
        // otherwise.
        String sug = (withSuggestions ? "<br>As a convenience, the application may be able to make guesses and present suggestions.<br><br>" : "");
        JLabel welcome = new JLabel(WELCOME_TEXT.replace("{SUGGESTIONS_PLACEHOLDER}", sug));
        welcome.setFont(welcome.getFont().deriveFont(Font.PLAIN));
        // Each piece gets its own grid row (0, 1, 2), so leaving out row 2 does not disturb the
        // other two.
        content.add(welcome, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 8, 4));
        content.add(messagesLabel_, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 2, 2));
        if(withSuggestions){
            content.add(helperPanel_, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, insets, 2, 2));
        }
        add(content, BorderLayout.NORTH);
    }

    
    
    void showErrorMessage(String msg){
        // A plain JLabel shows one line only, so multi-line messages are wrapped as HTML with br
        // breaks. For example, "Error:\nTimeout" becomes "<html>Error:<br>Timeout</html>".
        if(msg.contains("\n")){
            msg = "<html>" + msg.replace("\n", "<br>") + "</html>";
        }
        messagesLabel_.setText(msg);
        messagesLabel_.setIcon(ImageIconService.getGaiaIcon("warning.png"));
    }
    
    

    
    void showSuggestionsPanel(){
        helperPanel_.setVisible(true);
        messagesLabel_.setText("Fetching suggestions...");
        messagesLabel_.setIcon(ImageIconService.getGaiaIcon("throbber.gif"));
    }
    

    
    
    void setMatchingCandidates(List<String> addresses){
        suggestions_.setModel( new DefaultComboBoxModel(addresses.toArray()));
        helperPanel_.setVisible(true);
        int n = addresses.size();
        // Builds the count message: 0 asks for manual entry, 1 gives "Found 1 match, please
        // check", and 3 gives "Found 3 matches, please check".
        String text = n == 0 ? "Found no match, please manually enter your e-mail address" : "Found " + n + " match" + (n > 1 ? "es" : "") + ", please check";
        messagesLabel_.setText(text);
        messagesLabel_.setIcon(ImageIconService.getGaiaIcon("info.png"));
        messagesLabel_.setVisible(true);
        // The button's state follows the count, so an empty result leaves it disabled.
        yepThatsMe_.setEnabled(n > 0);
    }
    

    
    void addHelperButtonListener(ActionListener listener){
        yepThatsMe_.addActionListener(listener);
    }

    
    
    public String getSelectedSuggestion(){
        // Returns null when the combo box is empty or nothing is selected.
        return (String) suggestions_.getSelectedItem();
    }
    
    
}
