package org.norsavia.turbosql.modules.pg.app.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Modal prompt that shows a question above a text field, with Ok and Cancel options.
 */
class PromptDialog extends JDialog {
    private String typedText = null;
    private String theQuestion = null;
    JOptionPane optionPane;
    
    public String getValidatedText() {
	return typedText;
    }

    public PromptDialog(Frame aFrame, String theQuestion) {

        // Modal, so show() blocks the caller until the dialog is hidden.
        super(aFrame, true);

        this.theQuestion = theQuestion;
        
        this.setTitle("Prompt");

        final JTextField textField = new JTextField(10);
        
        Object[] array = {theQuestion, textField};

        String btnString1 = "Ok";
        String btnString2 = "Cancel";
        Object[] options = {btnString1, btnString2};
        optionPane = new JOptionPane(array,
            JOptionPane.QUESTION_MESSAGE,
            JOptionPane.DEFAULT_OPTION,
            null,
            options,
            options[0]);
        //Make this dialog display it.
        setContentPane(optionPane);

        //Handle window closing correctly.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // DO_NOTHING_ON_CLOSE keeps the window open; closing it instead sets CLOSED_OPTION as the
        // pane's value.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
               
                //Instead of directly closing the window,
                //we're going to change the JOptionPane's value property.
                optionPane.setValue(new Integer(
                JOptionPane.CLOSED_OPTION));
            }
        });

        //Pressing Enter in the text field acts like the Ok button.
        textField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// "Ok" matches options[0], so Enter counts as the Ok button.
            	optionPane.setValue("Ok");
            }
        });

        //Register an event handler that reacts to option pane state changes.
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
    	    public void propertyChange(PropertyChangeEvent e) {
    		String prop = e.getPropertyName();

    		// Only value changes from this pane are handled, and only while the dialog is visible.
    		if (isVisible()
        	    && (e.getSource() == optionPane)
        	    && (prop.equals(JOptionPane.VALUE_PROPERTY) ||
            	    prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
        	    Object value = optionPane.getValue();

        	    // The reset below fires its own change event, and this check ignores it.
        	    if (value == JOptionPane.UNINITIALIZED_VALUE) {
            		//ignore reset
            		return;
        	    }

        	    //Reset the JOptionPane's value.
        	    //If you don't do this, then if the user
        	    //presses the same button next time, no
        	    //property change event will be fired.
        	    optionPane.setValue(
                	    JOptionPane.UNINITIALIZED_VALUE);

        	    // Ok keeps the typed text; Cancel or closing the window keeps null.
        	    typedText = "Ok".equals(value) ? textField.getText() : null;
        	    setVisible(false);
    		}
        	    } });

        // Without a size the dialog shows as an empty point that takes no input.
        pack();
        }

    /**
     * Opens the prompt over a small test frame.
     */
    public static void main(String[] args) {
        JFrame jFrame = new JFrame("test");
        jFrame.setBounds(0,0,100,100);
        jFrame.setVisible(true);
        jFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        PromptDialog jDialog = new PromptDialog (jFrame, "test question?");
        
        jDialog.show();
    }
}
