/*
 * Starts the game client either in a browser, through init, or standalone, through main, which
 * also builds a window. Both paths fill the shared parameters table, then create a Client2, hand
 * it this applet and start it. getParameter answers from that table, and getCodeBase answers from
 * a fixed string-table entry.
 */
package unnamed;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LoaderApplet extends Applet {
    private static final long serialVersionUID = 7_639_088_664_641_445_302L;
    /**
     * Shared by every instance and read by getParameter, so it is filled before the client is
     * started on both launch paths.
     */
    public static Properties parameters = new Properties();
    public JFrame frame;

    public JPanel panel = new JPanel();
    public static String statusText;
    /**
     * Set by main or by init, so it refers to whichever applet started last.
     */
    public static LoaderApplet instance;
    public static int[] codeTable;

    static {
        statusText = "";
        // codeTable has 256 zeroed slots and statusText starts empty; nothing else in this class
        // writes them.
        codeTable = new int[256];
    }

    public static final void main(String[] args) {
        // main runs outside a browser, so init is never called on this path; launchStandalone does
        // the same setup itself.
        instance = new LoaderApplet();
        instance.launchStandalone();
    }

    @Override
    public final void init() {
        // In the browser path no frame is built.
        instance = this;
        initParameters();
    }

    private final void initParameters() {
        fillParameters();
        startClient();
    }

    public final void launchStandalone() {
        // Parameters are filled first and the client is started last, so the applet is already in
        // a visible window when the client starts.
        fillParameters();
        this.createFrame();
        this.startClient();
    }

    private final void fillParameters() {
        // Properties is a Hashtable, so a null key or value throws, and a later put with an equal
        // key replaces the earlier value.
        parameters.put(StringTable.instance.getString(-17443), StringTable.instance.getString(25382));
        parameters.put(StringTable.instance.getString(-17430), StringTable.instance.getString(-17415));
        parameters.put(StringTable.instance.getString(-17298), StringTable.instance.getString(7548));
        parameters.put(StringTable.instance.getString(-17287), StringTable.instance.getString(-17281));
        parameters.put(StringTable.instance.getString(-17235), StringTable.instance.getString(25382));
        parameters.put(StringTable.instance.getString(-17223), StringTable.instance.getString(-17213));
        parameters.put(StringTable.instance.getString(22612), StringTable.instance.getString(-17207));
        parameters.put(StringTable.instance.getString(22615), StringTable.instance.getString(-17207));
        parameters.put(StringTable.instance.getString(22650), StringTable.instance.getString(-17213));
        parameters.put(StringTable.instance.getString(22659), StringTable.instance.getString(-17213));
        parameters.put(StringTable.instance.getString(22599), StringTable.instance.getString(22615));
        parameters.put(StringTable.instance.getString(22631), StringTable.instance.getString(-17213));
        parameters.put(StringTable.instance.getString(22609), StringTable.instance.getString(-17205));
        // Some keys map to the empty string instead of being left out, so getParameter returns ""
        // for them rather than null.
        parameters.put(StringTable.instance.getString(22642), "");
        parameters.put(StringTable.instance.getString(22585), StringTable.instance.getString(25382));
        parameters.put(StringTable.instance.getString(22662), StringTable.instance.getString(-17183));
        parameters.put(StringTable.instance.getString(22604), StringTable.instance.getString(-17207));
        parameters.put(StringTable.instance.getString(22637), StringTable.instance.getString(-17172));
        parameters.put(StringTable.instance.getString(22639), StringTable.instance.getString(-17213));
        parameters.put(StringTable.instance.getString(22645), StringTable.instance.getString(-17207));
        parameters.put(StringTable.instance.getString(22622), StringTable.instance.getString(-17157));
        parameters.put(StringTable.instance.getString(-17207), StringTable.instance.getString(-17113));
        parameters.put(StringTable.instance.getString(22648), "");
        parameters.put(StringTable.instance.getString(22607), StringTable.instance.getString(22615));
        parameters.put(StringTable.instance.getString(22634), "");
        parameters.put(StringTable.instance.getString(22670), StringTable.instance.getString(-17090));
        parameters.put(StringTable.instance.getString(-17085), StringTable.instance.getString(-17082));
        parameters.put(StringTable.instance.getString(22591), StringTable.instance.getString(-17207));
        // This value is a literal comma-separated list, not a string-table entry.
        parameters.put(StringTable.instance.getString(22653), "true,false,0,43,200,18,0,21,354,-15,Verdana,11,0xF4ECE9,candy_bar_middle.gif,candy_bar_back.gif,candy_bar_outline_left.gif,candy_bar_outline_right.gif,candy_bar_outline_top.gif,candy_bar_outline_bottom.gif,loadbar_body_left.gif,loadbar_body_right.gif,loadbar_body_fill.gif,6");
        parameters.put(StringTable.instance.getString(22665), StringTable.instance.getString(-17059));
        parameters.put(StringTable.instance.getString(22628), StringTable.instance.getString(-17213));
        parameters.put(StringTable.instance.getString(22588), StringTable.instance.getString(-17207));
        parameters.put(StringTable.instance.getString(22593), StringTable.instance.getString(-17207));
        parameters.put(StringTable.instance.getString(22602), StringTable.instance.getString(-17026));
        parameters.put(StringTable.instance.getString(22617), StringTable.instance.getString(-17213));
        parameters.put(StringTable.instance.getString(22596), StringTable.instance.getString(-17213));
        parameters.put(StringTable.instance.getString(22656), "");
        parameters.put(StringTable.instance.getString(-17023), StringTable.instance.getString(-17213));
    }

    private final void createFrame() {
        this.frame = new JFrame(StringTable.instance.getString(-17015));

        try {
            // If the resource is missing, the stream is null and ImageIO.read throws. The catch
            // below prints the error and the default icon stays.
            BufferedImage icon = ImageIO.read(this.getClass().getResourceAsStream(StringTable.instance.getString(-16985)));
            if (icon != null) {
                this.frame.setIconImage(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.frame.setLayout(new BorderLayout());
        this.panel.setLayout(new BorderLayout());
        // The applet sits inside the panel, and the panel's preferred size of 765 by 553 is what
        // pack uses to size the frame.
        this.panel.add(this);
        this.panel.setPreferredSize(new Dimension(765, 553));
        this.frame.getContentPane().add(this.panel, StringTable.instance.getString(-16965));
        // Closing the window ends the whole JVM.
        this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.frame.pack();
        this.frame.setVisible(true);
        this.frame.setLocationRelativeTo(null);
    }

    private final void startClient() {
        try {
            // Any exception from construction through start is caught below, so the launch path
            // itself never throws.
            Client2 client = new Client2();
            client.setStub(this);
            client.prepare();
            client.start();
        } catch (Exception e) {
            try {
                // The trace goes to a file named by the string table. PrintStream replaces that
                // file's contents, and if the file cannot be opened the IOException is printed to
                // standard error instead.
                e.printStackTrace(new PrintStream(StringTable.instance.getString(18)));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public final String getParameter(String name) {
        // Names not in the table give null.
        return (String) parameters.get(name);
    }

    @Override
    public final URL getDocumentBase() {
        // Document base and code base are always the same URL.
        return this.getCodeBase();
    }

    @Override
    public final URL getCodeBase() {
        try {
            // A malformed URL string is printed and null is returned, so callers of either base
            // method can receive null.
            return new URL(StringTable.instance.getString(1));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
