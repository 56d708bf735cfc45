/*
 * Shows a native LCDUI form so the player can type text, then checks the entry against a character
 * set chosen by the input mode. show() pauses the game and replaces the canvas with the form.
 * commandAction either keeps the form open with an error, or restores the full-screen canvas and
 * resumes the game. Callers poll isConfirmed() and read the text with takeResult(). The OK and
 * Back commands and the error prefix are static, so every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import phone.Midlet;

public final class TextInputForm
    implements CommandListener
{

    /**
     * Allowed characters for mode 1: lowercase Latin letters and digits.
     */
    private final char letters[] = {
        'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p', 'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 'z', 
        'x', 'c', 'v', 'b', 'n', 'm', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'
    };
    /**
     * Allowed characters for mode 2, which uses a phone-number field.
     */
    private final char symbols[] = {
        '+', '#', '*', '1', '2', '3', '4', '5', '6', '7', 
        '8', '9', '0'
    };
    private final char digits[] = {
        '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'
    };
    /**
     * Created on the first show() using that instance's font, then reused by all later forms.
     */
    private static Command okCommand = null;
    private static Command cancelCommand = null;
    private TextField textField;
    private Form form;
    private static String errorPrefix = null;
    private TextRenderer font;
    private String title;
    private String text;
    private int maxSize;
    private byte inputMode;
    private String hint;
    private boolean confirmed;

    /**
     * inputMode 0 accepts anything, while modes 1, 2 and 3 check input against letters, symbols
     * and digits. Only modes 0 to 3 create a text field in show().
     */
    public TextInputForm(TextRenderer font, String title, String text, int maxSize, byte inputMode) {

        textField = null;
        form = null;
        this.font = null;
        this.title = null;
        this.text = null;
        this.maxSize = 0;
        this.inputMode = 0;
        hint = null;
        confirmed = false;
        this.font = font;
        this.title = title;
        this.text = text;
        this.maxSize = maxSize;
        this.inputMode = inputMode;
        if(inputMode == 1) {
            hint = new WrappedText(Texts.lettersHint, font).toString();
        } else if(inputMode == 2) {
            hint = new WrappedText(Texts.phoneHint, font).toString();
        } else if(inputMode == 3) {
            hint = new WrappedText(Texts.digitsHint, font).toString();
        } else {
            // Mode 0 gets an empty hint line, but the StringItem slot is still added so
            // form.set(1, ...) has a target.
            hint = new String();
        }
        if(errorPrefix == null) {
            errorPrefix = new WrappedText(Texts.invalidInput, font).toString();
        }
    }

    /**
     * The form is built only once, so a setText call after the first show does not change what the
     * field displays.
     */
    public final void show() {
        if(form == null) {
            form = new Form(title.toString());
            switch(inputMode) {
            case 0:
                textField = new TextField(title.toString(), text.toString(), maxSize, TextField.ANY);
                break;

            case 1:
                textField = new TextField(title.toString(), text.toString(), maxSize, TextField.ANY);
                break;

            case 2:
                textField = new TextField(title.toString(), text.toString(), maxSize, TextField.PHONENUMBER);
                break;

            case 3:
                textField = new TextField(title.toString(), text.toString(), maxSize, TextField.DECIMAL);
                break;
            }
            if(okCommand == null) {
                okCommand = new Command(new WrappedText(Texts.ok, font).toString(), Command.OK, 1);
                cancelCommand = new Command(new WrappedText(Texts.back, font).toString(), Command.BACK, 1);
            }
            form.append(textField);
            form.append(new StringItem(null, hint));
            form.addCommand(okCommand);
            form.addCommand(cancelCommand);
            form.setCommandListener(this);
        }
        Midlet.pauseGame();
        Midlet.display.setCurrent(form);
    }

    public final boolean isConfirmed() {
        return confirmed;
    }

    public final String takeResult() {
        if(confirmed) {
            confirmed = false;
        }
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * OK with valid text stores the normalized text and sets confirmed. An empty string counts as
     * valid. Back leaves text and confirmed as they were. Both paths restore the canvas in
     * full-screen mode and resume the game.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command == okCommand) {
            boolean valid = true;
            final String result = TextRenderer.normalize(textField.getString());
            if(inputMode == 1) {
                // Every character must appear in the mode's table, and the first one that does not
                // rejects the whole entry.
                for(int i = 0; i < result.length(); i++) {
                    boolean found = false;
                    for(int j = 0; j < letters.length; j++) {
                        if(result.charAt(i) != letters[j]) {
                            continue;
                        }
                        found = true;
                        break;
                    }

                    if(!found) {
                        valid = false;
                        break;
                    }
                }

            } else if(inputMode == 2) {
                for(int i = 0; i < result.length(); i++) {
                    boolean found = false;
                    for(int j = 0; j < symbols.length; j++) {
                        if(result.charAt(i) != symbols[j]) {
                            continue;
                        }
                        found = true;
                        break;
                    }

                    if(!found) {
                        valid = false;
                        break;
                    }
                }

            } else if(inputMode == 3) {
                for(int i = 0; i < result.length(); i++) {
                    boolean found = false;
                    for(int j = 0; j < digits.length; j++) {
                        if(result.charAt(i) != digits[j]) {
                            continue;
                        }
                        found = true;
                        break;
                    }

                    if(!found) {
                        valid = false;
                        break;
                    }
                }

            }
            if(!valid) {
                // Replaces the hint item at index 1 with the error prefix, a space and the hint,
                // and keeps the form open so the player can correct the entry.
                form.set(1, new StringItem(null, (new StringBuffer()).append(errorPrefix).append(' ').append(hint).toString()));
                return;
            }
            text = result;
            // Full-screen mode is set again before switching back, because the form was shown in
            // its place.
            Midlet.canvas.setFullScreenMode(true);
            Midlet.display.setCurrent(Midlet.canvas);
            Midlet.resumeGame();
            confirmed = true;
        } else if(command == cancelCommand) {
            Midlet.canvas.setFullScreenMode(true);
            Midlet.display.setCurrent(Midlet.canvas);
            Midlet.resumeGame();
        }
    }
}
