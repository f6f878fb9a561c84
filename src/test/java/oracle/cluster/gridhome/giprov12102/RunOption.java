/*
 * Runs RHPHelper12102 options in-process for the tests and prepares the state file that the
 * cluster classes read. run() swaps System.out for a buffer and parses the arguments. It then
 * calls processCommandLine, prints the same closing line that main does, and restores the old
 * stream. state() copies the fixture home and cluster.properties into a folder and sets the
 * crs.standin.state property to the copy. change() edits that copy by plain text replacement.
 * Because run() replaces System.out for the whole JVM, runs must not overlap.
 */
package oracle.cluster.gridhome.giprov12102;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Runs an option the way main does (parse, process, closing line) and captures standard output.
 */
public class RunOption
{
    /**
     * Starts at 1, so a run in which parseArguments returns null ends with status 1, the same
     * value processCommandLine returns on failure.
     */
    public int status;
    public String out;

    public static RunOption run(String... args)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on, and run() reads the buffer only after the stream has been switched
        // back.
        System.setOut(new PrintStream(buf, true));
        RunOption r = new RunOption();
        r.status = 1;
        try
        {
            RHPHelper12102 helper = new RHPHelper12102();
            String method = helper.parseArguments(args);
            if (method != null)
            {
                r.status = helper.processCommandLine(RHPHelper12102.class.getName(), method, args);
                // Only 1 counts as failure; every other status, including 2 or 3, gets the
                // execution success line.
                if (r.status != 1)
                    helper.displayExecutionSuccess();
                else
                    helper.displayExecutionError("RHPHELP12102_main-01");
            }
            else
                helper.displayExecutionError("RHPHELP12102_main-02");
        }
        finally
        {
            // Restoring the stream in finally keeps later output out of the buffer even when the
            // option throws.
            System.setOut(old);
        }
        r.out = buf.toString();
        return r;
    }

    /**
     * Copies stubs/cluster.properties and stubs/home into dir and points the stand-in at the copy.
     * @return the state file
     */
    public static File state(File dir) throws IOException
    {
        Path to = dir.toPath();
        try (Stream<Path> files = Files.walk(Paths.get("stubs", "home")))
        {
            // Files.walk yields each folder before its contents, so target folders exist before
            // their files are copied into them. Relativizing against stubs keeps the home prefix,
            // so stubs/home/x lands at dir/home/x. Without REPLACE_EXISTING, any copy onto an
            // existing file fails, so state() works once per folder.
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, to.resolve(Paths.get("stubs").relativize(p).toString()),
                        StandardCopyOption.COPY_ATTRIBUTES);
        }
        Path state = to.resolve("cluster.properties");
        Files.copy(Paths.get("stubs", "cluster.properties"), state);
        // This is a JVM-wide property, so the last state() call decides which file every later run
        // and change() uses.
        System.setProperty("crs.standin.state", state.toString());
        return state.toFile();
    }

    /** Replaces the text in the state file that state() set. */
    public static void change(String from, String to) throws IOException
    {
        Path state = Paths.get(System.getProperty("crs.standin.state"));
        // replace changes every occurrence and does nothing when from is absent, so a misspelt
        // from leaves the state unchanged instead of failing.
        Files.write(state, new String(Files.readAllBytes(state)).replace(from, to).getBytes());
    }
}
