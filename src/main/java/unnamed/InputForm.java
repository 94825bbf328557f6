package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class InputForm extends Form implements CommandListener {
    private Command okCommand;
    private Command cancelCommand;
    private TextField inputField;
    private MenuScreen listener;

    public InputForm(MenuScreen listener, String title, String label,
        String defaultText, int maxSize, int constraints, String okText,
        String cancelText, boolean canCancel) {
        /* Call parent constructor */
        super(title);

        /* Set screen listener */
        this.listener = listener;

        /* Create text field in form */
        inputField = new TextField(label, defaultText, maxSize,
            constraints);
        append(inputField);

        /* Create OK Command */
        okCommand = new Command(okText, Command.OK, 0);
        addCommand(okCommand);

        /* Should we cancel, then create cancel command */
        if (canCancel) {
            cancelCommand = new Command(cancelText, Command.CANCEL, 0);
            addCommand(cancelCommand);
        }

        /* Assign us as listener */
        setCommandListener(this);
    }

    public final String getText() {
        /* Return the entered text */
        return inputField.getString();
    }

    public final void commandAction(Command cmd, Displayable disp) {
        /* Check if OK pressed */
        if (cmd == okCommand)
            /* Pass the entered text to the listener */
            listener.sendSms(getText());

        /* Check if CANCEL pressed */
        else if (cmd == cancelCommand)
            /* Notify the listener */
            listener.goBack();

        /* Show the game again */
        Display.getDisplay(listener.canvas.midlet).setCurrent(listener.canvas);
    }
}
