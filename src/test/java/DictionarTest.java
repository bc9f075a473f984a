/*
 * Starts the Dictionar MIDlet once in a headless MicroEmulator and drives it by calling its own
 * commandAction and itemStateChanged methods, then reads the resulting screens back through its
 * Display. The form and its first three items are fetched once in startInHost and kept in static
 * fields, so every test works on the same form. Whatever one test leaves behind, such as the
 * selected direction, the field text or the current screen, carries into the next test. Searches
 * finish on another thread, so helpers poll with waitFor until a screen type appears or the
 * MIDlet's private searching flag clears. Framework members that are not public are reached by
 * reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet inside MicroEmulator, as the host joins it, one test a job of jobs.md; the
 * names keep the jobs' order, so that the exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DictionarTest {

    private static Dictionar midlet;
    private static Display display;
    private static Form form;
    private static ChoiceGroup direction;
    private static StringItem result;
    private static TextField word;

    @BeforeClass
    public static void startInHost() throws Exception {
        // Set before the emulator starts, so that AWT runs without a display.
        System.setProperty("java.awt.headless", "true");
        // The system class loader loads Dictionar from the test classpath, so the cast below meets
        // the same class the test was compiled against.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Dictionar"});
        midlet = (Dictionar) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        form = current(Form.class);
        // Items are taken by position: 0 is the direction, 1 the result, 2 the word field, and 3
        // to 7 the five suggestions, which is why the form size checked in job1 is 8.
        direction = (ChoiceGroup) form.get(0);
        result = (StringItem) form.get(1);
        word = (TextField) form.get(2);
    }

    @Test
    public void job1StartShowsTheForm() throws Exception {
        assertEquals("DICTIONAR v1.5", form.getTitle());
        assertEquals("Optiune", direction.getLabel());
        assertEquals(2, direction.size());
        assertEquals("roman->englez", direction.getString(0));
        assertEquals("englez->roman", direction.getString(1));
        assertEquals(0, direction.getSelectedIndex());
        assertNotNull(direction.getImage(0));
        assertNotNull(direction.getImage(1));
        assertNotNull(form.getTicker());
        assertEquals("Cuvant: ", word.getLabel());
        assertEquals(8, form.size());
        // Five empty suggestion texts, each followed by "|", give "|||||".
        assertEquals("|||||", suggestions());
        // Here command serves as an assertion, because it throws AssertionError when no command
        // carries the label.
        for (String label : new String[] {"Iesire", "Cautare", "Ajutor"}) {
            command(label, form);
        }
    }

    @Test
    public void job2SuggestionsFollowTheFile() throws Exception {
        type("cas");
        assertEquals("casa|casatorie|casca|cascada|casnic|", suggestions());
        // This is the stream the MIDlet holds after the "cas" keystroke. Once "ca" is typed,
        // reading it must throw, which shows that a new keystroke closes the previous stream.
        InputStream before = (InputStream) field("dataStream");
        type("ca");
        try {
            before.read();
            fail("the stream of the earlier keystroke is still open");
        } catch (IOException closed) {
        }
        type("");
        assertEquals("|||||", suggestions());
    }

    @Test
    public void job3PickPutsTheWordInTheField() throws Exception {
        type("cas");
        // Index 3 is the fourth suggestion, which is "cascada" in the list checked in job2. It is
        // fired through the item's default command, as a pick would be.
        midlet.commandAction(itemCommand(suggestion(3)), suggestion(3));
        assertEquals("cascada", word.getString());
    }

    @Test
    public void job4TranslateRomanEnglez() throws Exception {
        // The input "Casa" comes back lowercased as "casa". The header rows and the indented rows
        // are joined with "|" by translate.
        assertEquals("CUVANT: |   casa|TRADUCERE: |   house|   home|", translate(0, "Casa"));
        assertEquals("DICTIONAR v1.5", form.getTitle());
    }

    @Test
    public void job4TranslateEnglezRoman() throws Exception {
        assertEquals("CUVANT: |   tree|TRADUCERE: |   copac|   arbore|   pom|", translate(1, "tree"));
        // Restores roman->englez, which the later tests assume.
        direction.setSelectedIndex(0, true);
    }

    @Test
    public void job4WrongOrMissingWordsStayOnTheForm() throws Exception {
        // Each pair holds the typed text and the expected result text. Empty input, a leading
        // digit and a leading hyphen give INCORECT, while a well-formed word that is absent gives
        // NU EXISTA, and in each case the form stays current.
        String[][] cases = {{"", "INCORECT: "}, {"1casa", "INCORECT: 1casa"}, {"-casa", "INCORECT: -casa"},
                {"casino", "NU EXISTA: casino"}};
        for (int i = 0; i < cases.length; i++) {
            type(cases[i][0]);
            search();
            assertSame(form, display.getCurrent());
            assertEquals(cases[i][1], result.getText());
            assertEquals("DICTIONAR v1.5", form.getTitle());
        }
    }

    @Test
    public void job5BackClearsTheResult() throws Exception {
        type("cas");
        search();
        assertEquals("NU EXISTA: cas", result.getText());
        // Picking suggestion 0 puts "casa" in the field, so this search opens the list that back
        // then leaves.
        midlet.commandAction(itemCommand(suggestion(0)), suggestion(0));
        search();
        back(current(List.class));
        assertEquals("", result.getText());
    }

    @Test
    public void job6HelpShowsAnAlert() throws Exception {
        press("Ajutor", form);
        Alert help = current(Alert.class);
        assertEquals("Ajutor", help.getTitle());
        assertSame(AlertType.INFO, help.getType());
        // The timeout is in milliseconds, so the alert stays for 5 seconds.
        assertEquals(5000, help.getTimeout());
        assertTrue(help.getString().startsWith("Dictionarul contine peste 10.000 de cuvinte"));
    }

    @Test
    public void job7ExitEndsTheMidlet() throws Exception {
        press("Iesire", form);
        // Once the MIDlet exits, the bridge no longer holds a context for it.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    /** Types as the host does: the new text, then the field's state change. */
    private static void type(String text) {
        word.setString(text);
        midlet.itemStateChanged(word);
    }

    private static StringItem suggestion(int i) {
        // The offset 3 skips the direction, result and word items.
        return (StringItem) form.get(3 + i);
    }

    private static String suggestions() {
        String texts = "";
        for (int i = 0; i < 5; i++) {
            // Every text is followed by "|", so empty suggestions still show up in the result.
            texts += suggestion(i).getText() + "|";
        }
        return texts;
    }

    /** Looks the word up in the direction and returns the rows of the list, then goes back. */
    private static String translate(int index, String text) throws Exception {
        direction.setSelectedIndex(index, true);
        type(text);
        search();
        List list = current(List.class);
        assertEquals("Semnificatie", list.getTitle());
        String rows = "";
        for (int i = 0; i < list.size(); i++) {
            rows += list.getString(i) + "|";
        }
        back(list);
        return rows;
    }

    /** Presses Cautare and waits for the search thread to end. */
    private static void search() throws Exception {
        press("Cautare", form);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The private flag is read again on each poll, so the loop ends as soon as the
                // search thread clears it.
                return !(Boolean) field("searching");
            }
        });
    }

    /** Presses Inapoi on the list and waits for the form. */
    private static void back(List list) throws Exception {
        press("Inapoi", list);
        // Blocks until the form is current again, so the next step does not act on the list.
        current(Form.class);
    }

    private static void press(String label, Displayable screen) throws Exception {
        midlet.commandAction(command(label, screen), screen);
    }

    /** The command with this label that the host holds for the screen. */
    private static Command command(String label, Displayable screen) throws Exception {
        // getCommands is reached reflectively on Displayable and returns a Vector of the commands
        // added to the screen.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static Command itemCommand(Item item) throws Exception {
        // Reads the default command from the framework's Item. Checking its label makes a wrong
        // command fail the test here, not later.
        Field command = Item.class.getDeclaredField("defaultCommand");
        command.setAccessible(true);
        Command apasa = (Command) command.get(item);
        assertEquals("Apasa", apasa.getLabel());
        return apasa;
    }

    private static Object field(String name) throws Exception {
        // getDeclaredField finds only fields declared in Dictionar itself, not inherited ones.
        Field field = Dictionar.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(midlet);
    }

    private static <T> T current(final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(display.getCurrent());
            }
        });
        // Reads the display again after the wait and casts it to the awaited type.
        return type.cast(display.getCurrent());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds. The condition is checked before the deadline, so a condition
        // that is already true returns at once, and otherwise assertTrue fails with "timed out"
        // once 10 seconds pass, polling every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
