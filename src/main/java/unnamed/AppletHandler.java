/*
 * Contract for an applet's lifecycle callbacks, including one that receives the Applet itself.
 */
package unnamed;

import java.applet.Applet;

public interface AppletHandler {

    public abstract void destroy();

    public abstract void setStub(Applet applet);

    public abstract void stop();

    public abstract void start();
}
