/*
 * A dictionary MIDlet that looks up a typed word in one of two bundled word lists and shows its
 * translations. startApp builds a form with a direction choice, a result line, a text field and
 * five suggestion buttons. Each edit of the text field refills the suggestions from the file
 * chosen by the word's first letter. The search command starts a thread running run(), which opens
 * that same file, scans it line by line for a matching key and, on a match, switches to a list
 * screen of translations. Every openDictionary call replaces the shared dataStream, and the
 * searching flag makes text edits and further search commands be ignored while a search thread is
 * reading it.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**
 * @version 1.5
 */
public class Dictionar extends MIDlet implements
        CommandListener, ItemStateListener, ItemCommandListener,
        Runnable {

    /**
     * Obtained at the end of startApp; commandAction and showTranslation use it to switch between
     * mainForm, the help alert and translationList.
     */
    Display display;
    private Form mainForm;             // main application form
    private Ticker ticker;             // ticker represents the label on the screen that may be scrolling
    private TextField wordField;      // text field for user input
    private ChoiceGroup directionGroup;         // selection direcsion
    private StringItem resultItem;// staring item to display results
    /**
     * Screen shown on a match, holding headings, the key and one entry per translation; its Back
     * command returns to mainForm.
     */
    private List translationList;       // list to display several possible translations
    /**
     * Filled by updateSuggestions with consecutive keys; choosing one copies its text into
     * wordField through useItemText.
     */
    private StringItem[] suggestions = new StringItem[5];  // suggestions

    // icons array
    private Image[] icons = null;
    // array of strings for the choices of directionGroup
    private String[] directions = null;
    private Command exitCommand = new Command("Iesire", Command.EXIT, 3);      // exit command
    private Command helpCommand = new Command("Ajutor",
            Command.HELP, 2);      // help command
    private Command searchCommand = new Command("Cautare",
            Command.SCREEN, 1);      // search command
    private Command selectCommand = new Command("Apasa",
            Command.ITEM, 0);      // select suggestion command
    private Command backCommand = new Command("Inapoi",
            Command.BACK, 4);      // back command       
    /**
     * Read strictly forward by readLine, so each scan in searchWord or updateSuggestions must
     * begin with a fresh openDictionary call.
     */
    private InputStream dataStream;
    /**
     * Set in commandAction before the search thread starts and cleared by run on both of its exit
     * paths.
     */
    private boolean searching = false; // set to true during a search    

    public void run() {
        String word = wordField.getString();
        String fileName;

        // fileForWord rejects empty input, a leading digit or a first character outside a to z,
        // and the word is then reported as incorrect without opening any file.
        if ((fileName = fileForWord(word)) == null) {
            resultItem.setText("INCORECT: " + word);
            // Restores the title, which searchWord overwrites with its progress dots.
            mainForm.setTitle("DICTIONAR v1.5");
            searching = false;
            return;
        }

        openDictionary(fileName);
        searchWord(word);
        mainForm.setTitle("DICTIONAR v1.5");
        searching = false;

    } //run

    /**
     * This function initializes the application.
     */
    protected void startApp() {
        // creating introductory form        
        mainForm = new Form("DICTIONAR v1.5");
        ticker = new Ticker("Program dezvoltat de ***Studio Demo***, E-mail: contact@mail.example");

        //setting icons
        try {
            // If either image fails to load, icons stays null, and ChoiceGroup accepts a null
            // image array, so the choices show text only.
            Image reIcon = Image.createImage("/icons/re.png");
            Image erIcon = Image.createImage("/icons/er.png");
            icons = new Image[]{reIcon, erIcon};
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }

        // setting strings
        directions = new String[]{"roman->englez", "englez->roman"};
        // Index 0 is Romanian to English and index 1 is English to Romanian; openDictionary picks
        // the resource folder by this index, so the order must match.
        directionGroup = new ChoiceGroup("Optiune", Choice.EXCLUSIVE, directions, icons);
        wordField = new TextField("Cuvant: ", "", 15, TextField.ANY);
            
        wordField.setPreferredSize(mainForm.getWidth()-10, 35);
        // 5 items to show word suggestions

        for (int i=0; i<suggestions.length; i++) {
            // The BUTTON appearance with selectCommand as the default command makes activating a
            // suggestion call commandAction(Command, Item).
            suggestions[i] = new StringItem("", "",
                    Item.BUTTON);
            suggestions[i].setPreferredSize(mainForm.getWidth()-10, 25);
            suggestions[i].setDefaultCommand(selectCommand);            
            suggestions[i].setItemCommandListener(this);
        }
        // creating the item to show  results
        resultItem = new StringItem("", "");
        resultItem.setLayout(Item.LAYOUT_CENTER);

        // creating a java list to display additionc data
        translationList = new List("Semnificatie",Choice.IMPLICIT);

        translationList.addCommand(backCommand);
        translationList.addCommand(exitCommand);
   
        translationList.setCommandListener(this);

      

        mainForm.setTicker(ticker);
        mainForm.append(directionGroup);
        mainForm.append(resultItem);

        mainForm.append(wordField);
        for (int i=0; i<suggestions.length; i++) {
            mainForm.append(suggestions[i]);
        }
     




        // adding commands to the form
        mainForm.addCommand(exitCommand);
        mainForm.addCommand(searchCommand);
        mainForm.addCommand(helpCommand);
        
        mainForm.setCommandListener(this);

        // Edits to wordField arrive in itemStateChanged, which drives the suggestion list.
        mainForm.setItemStateListener(this);
        // Now the mainFormis set to be the current screen
        display = Display.getDisplay(this);
        display.setCurrent(mainForm);
    } //startApp

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        } else if (c == helpCommand) {
            // creating an alert with the help screen
            Alert helpAlert = new Alert("Ajutor");

            // this is an info alert
            helpAlert.setType(AlertType.INFO);

            // this alert disappears after five seconds
            helpAlert.setTimeout(5000);
            helpAlert.setString(
                    "Dictionarul contine peste 10.000 "
                    + "de cuvinte in fiecare din variante.\n"
                    + "Cuvintele din baza de date sunt fara diacritice, cautarea nu tine cont de majuscule.");
            display.setCurrent(helpAlert);
        } else if (c == searchCommand) {
            // Only one search thread runs at a time, because the flag is set before the thread
            // starts and later presses are dropped until run clears it.
            if (!searching) {
                searching = true;
                // The search runs off the event thread because it reads the file one byte at a
                // time and can take a while.
                Thread commandThread = new Thread(this);
                commandThread.start();
            }
        } else if (c == backCommand) {
            // Clears the old result so the form does not show it after returning from the list.
            resultItem.setText("");
            display.setCurrent(mainForm);
        }
    }

    public void commandAction(Command c, Item item) {
        if (c == selectCommand) {
            useItemText((StringItem) item);
        }

    }

    public void itemStateChanged(Item item) {
        if (searching) { // do not check changed during the search
            return;
        }

        // Every edit clears the previous result and recomputes the suggestions, which reopens the
        // dictionary file.
        if (item == wordField) {
            resultItem.setText("");
            updateSuggestions();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Maps a word to a resource suffix by its lowercased first character, for example "Casa" gives
     * 'c' and returns "c.dll"; the loop finds a match only for the 26 letters, so a first
     * character such as '-' returns null.
     */
    public static String fileForWord(String word) {
        if (word.equals("")) {
            return null;
        }

        if (Character.isDigit(word.charAt(0))) {
            return null;
        }

        String result = null;
        char first = word.toLowerCase().charAt(0);
        for (int i = 0; i < 26; i++) {
            char ch = (char) ('a' + i);

            if (first == ch) {
                result = ch + ".dll";
            }
        }

        return result;
    }

    /**
     * Prefixes the suffix with the direction folder and name: with direction 0 and "c.dll" it
     * opens "/re/rec.dll", with direction 1 "/er/erc.dll".
     */
    public final void openDictionary(String fileName) {
        Class cls = this.getClass();
        // Closes the stream of the previous search or suggestion before it is replaced.
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
        if (directionGroup.getSelectedIndex() == 0) {
            dataStream = cls.getResourceAsStream("/re/re" + fileName);
        }
        else{
            dataStream = cls.getResourceAsStream("/er/er" + fileName);
        }
    } //openDictionary

    /**
     * Linear scan of lines of the form key=translations from the start of the stream. The word is
     * lowercased before it is compared with each key, and the scan stops at the first equal key.
     */
    protected final void searchWord(String word) {
        String searchString = new String();
        String line;
        String key;
        String translation = new String();

        int i = 0;
        while (true) {
            // One dot is added every 100 lines and the string is reset when it reaches four dots,
            // so the title cycles through no dots, one, two and three dots.
            if (++i == 100) {
                i = 0;
                searchString += ".";
                if (searchString.length() == 4) {
                    searchString = new String();
                }
            }
            mainForm.setTitle("Se cauta " + searchString);

            line = readLine();
            if (line == null) {
                break;
            }

            // Splits at the first '=', so a translation may itself contain '='.
            int j = line.indexOf('=');
            key = line.substring(0, j);

            if (key.equals(word.toLowerCase())) {
                translation = line.substring(j + 1);
                showTranslation(key, translation);
                break;
            }
        }

        // translation stays empty when the stream ended without an equal key, so the word is
        // reported as missing.
        if (translation.equals("")) {
            resultItem.setText("NU EXISTA: " + word);
        }
    } // searchWord

    /**
     * Reads bytes up to the next '\n' and casts each to char, so the text is handled one byte per
     * character, and the newline is not included. Returns null when the stream ends before a
     * newline or when read throws IOException.
     */
    protected final String readLine() {
        char ch;
        String result = new String();
        int temp = -1;

        try {
            while ((temp = dataStream.read()) != -1) {
                ch = (char) temp;

                if (ch == '\n') {
                    break;
                }


                result += ch;
            }

            if (temp == -1) {
                result = null;
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
            result = null;
        }

        return result;
    } // readLine

    /**
     * Rebuilds translationList as a heading, the key, a second heading and one indented entry per
     * translation segment, then shows the list.
     */
    public final void showTranslation(String key, String translation) {
        int i = 0;
        int j = 0;
        translationList.deleteAll();
        translationList.append("CUVANT: ",null);
        translationList.append("   " +key,null);
        translationList.append("TRADUCERE: ",null);
        // i marks the start of the current segment and j the next comma. For "house,home," the
        // loop appends "   house" and then "   home", with i moving from 0 to 6 to 11.
        while ((j = translation.indexOf(',', i)) != -1) {
            translationList.append("   "+translation.substring(i, j),null);
            i = j + 1;
        }


        display.setCurrent(translationList);
    } //showTranslation

    /**
     * Fills the buttons with the first line not less than the typed text by String.compareTo and
     * the lines after it, up to five keys in total.
     */
    public final void updateSuggestions() {
        String searchedWord = wordField.getString();
        String line;
        String fileName;

        // With no file for the input, for example an empty field, every button is cleared and
        // nothing is read.
        if ((fileName = fileForWord(searchedWord)) == null) {
            for (int i=0; i<suggestions.length; i++) {
                suggestions[i].setText("");
            }
            return;
        }

        openDictionary(fileName);

        // emptying the buttons
        for (int i=0; i<suggestions.length; i++) {
            suggestions[i].setText("");
        }
        int i = 0, j;
        String key;

        // The empty loop body discards lines while the whole line, key and translation together,
        // sorts before the typed text. For input "cas", the line "casa=house" compares greater and
        // stops the loop.
        while (((line = readLine()) != null) &&
                (line.compareTo(searchedWord) < 0));

        // line is null when every line sorted lower, and the buttons then stay empty.
        if (line != null) {
            j = line.indexOf('=');
            key = line.substring(0, j);

            suggestions[i].setText(key);
            i++;

            // Stops after the fifth button or at the end of the stream, whichever comes first.
            while ((i < suggestions.length) && ((line = readLine()) != null)) {
                j = line.indexOf('=');
                key = line.substring(0, j);

                suggestions[i].setText(key);
                i++;
            } //while
        } //if
    } // updateSuggestions

    /**
     * Puts the chosen suggestion into the field, so the search command can then look it up.
     */
    public final void useItemText(StringItem item) {
        wordField.setString(item.getText());
    }
   
}
