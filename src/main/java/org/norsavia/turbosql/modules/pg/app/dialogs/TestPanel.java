/*
 * Lays out a fixed demonstration form with placeholder texts: the upper half holds two colored
 * rows, each a label and a text field, and the lower half holds two buttons. No listener is
 * attached to the buttons or fields, and no method reads them.
 */
package org.norsavia.turbosql.modules.pg.app.dialogs;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * @description Test panel for testing purposes.
 *
 */
public class TestPanel extends JPanel
{

    private JPanel jPanel5;
    private JPanel jPanel4;
    private JPanel jPanel3;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JButton jButton2;
    private JButton jButton1;
    private JTextField jTextField2;
    private JTextField jTextField1;
    private JLabel jLabel2;
    private JLabel jLabel1;

    /** Creates new form TestPanel */
    public TestPanel()
    {
        // All child components are created and placed by initComponents; the constructor does
        // nothing else.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents()
    {
        jPanel3 = new JPanel();
        jPanel1 = new JPanel();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jPanel5 = new JPanel();
        jLabel2 = new JLabel();
        jTextField2 = new JTextField();
        jPanel2 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();

        // Two equal rows, filled in the order added: jPanel1 on top, jPanel2 below.
        setLayout(new GridLayout(2, 1));

        // jPanel1 is split again into two equal rows holding jPanel4 then jPanel5.
        jPanel1.setLayout(new GridLayout(2, 1));

        // The RGB values give orange for jPanel1, dark blue for jPanel4 and light green for
        // jPanel5.
        jPanel1.setBackground(new Color(255, 153, 0));
        jPanel4.setBackground(new Color(0, 0, 204));
        jLabel1.setText("jLabel1");
        jPanel4.add(jLabel1);

        jTextField1.setText("jTextField1");
        jPanel4.add(jTextField1);

        jPanel1.add(jPanel4);

        jPanel5.setBackground(new Color(153, 255, 153));
        jLabel2.setText("jLabel2");
        jPanel5.add(jLabel2);

        jTextField2.setText("jTextField2");
        jPanel5.add(jTextField2);

        jPanel1.add(jPanel5);

        add(jPanel1);

        jButton1.setText("jButton1");
        // jPanel2 keeps JPanel's default flow layout, so the buttons sit side by side at their
        // preferred size.
        jPanel2.add(jButton1);

        jButton2.setText("jButton2");
        jPanel2.add(jButton2);

        add(jPanel2);

    }
    // </editor-fold>

}
