package velrilin.main;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * Shows how many of the selected recordings have been saved; it closes itself when all are done.
 */
public class ProgressDialog extends JDialog
{
    private JProgressBar progressBar;

    public ProgressDialog(SearchDialog owner, boolean modal, int max)
    {
        super(owner, modal);
        setTitle("正在保存录音");
        progressBar = new JProgressBar(0, max);
        progressBar.setStringPainted(true);
        getContentPane().add(progressBar, BorderLayout.CENTER);
        setSize(300, 70);
        setLocationRelativeTo(owner);
    }

    public void setProgress(int value)
    {
        progressBar.setValue(value);
        if (value >= progressBar.getMaximum())
        {
            dispose();
        }
    }
}
