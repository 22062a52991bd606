package elvenor.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 * Text field that opens the DateChooser popup below itself when clicked; a picked day is written
 * into the field as yyyy-MM-dd.
 */
public class DateChooserJTextField extends JTextField {

    public DateChooserJTextField() {
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                int x = getLocationOnScreen().x;
                int y = getLocationOnScreen().y + getHeight();
                // The popup is shared, so it is pointed at this field before it is shown.
                DateChooser chooser = DateChooser.getInstance(x, y, DateChooserJTextField.this);
                chooser.setTxtInput(DateChooserJTextField.this);
                chooser.showDialog(true);
            }
        });
    }
}
