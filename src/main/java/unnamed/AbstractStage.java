/*
 * Base for game stages sharing one AbstractRenderer2; subclasses supply update, render and
 * dispose, while reset, handleEvent and pause do nothing.
 */
package unnamed;

public abstract class AbstractStage {
    protected AbstractRenderer2 state;

    final void reset() {
    }

    abstract void update();

    abstract void render();

    final void handleEvent(int dummy) {
    }

    final void pause() {
    }

    AbstractStage(AbstractRenderer2 state) {
        this.state = state;
    }

    abstract void dispose();

    void resume() {
    }
}
