/*
 * Abstract base for drawable components that hold the GL context passed at construction;
 * subclasses supply drawing, sizing, reset, visibility and enabling.
 */
package unnamed;

public abstract class Widget {
    GLContext renderer;

    abstract void draw(RenderCommand command, int index);

    abstract boolean isReady();

    abstract void setSize(int width, int height);

    abstract void reset();

    abstract void setVisible(boolean visible);

    Widget(GLContext renderer) {
        this.renderer = renderer;
    }

    abstract void setEnabled(boolean enabled);
}
