package unnamed;

public interface Lifecycle extends Suspendable, Callback {
    @Override
    void execute();

    void setLevel(int level);

    Flags getBuffer();
}
