/*
 * Loads a named program, a sprite item and a title child through the inherited context during
 * construction, then on each update draws the program's current item with that sprite into output.
 * The fields stay null until the constructor's load finishes, and its checked exceptions propagate
 * to the caller.
 */
package unnamed;

public class ResourceWidget extends BaseLoader {
    AbstractCanvas titleWidget;
    ElementList resourceLoader;
    TypedDefinition spriteHandle;

    private final boolean loadResources(int value) throws NamedResource, MessageHolder {
        this.resourceLoader = this.context.createProgram(StringTable.instance.getString(4176));
        this.spriteHandle = resourceLoader.requireNamedItem(StringTable.instance.getString(4190), -1997082060);
        this.titleWidget = resourceLoader.getChildByName(StringTable.instance.getString(4204), 122);
        resourceLoader.isChildVisible(titleWidget);
        return true;
    }

    @Override
    public final void update() {
        this.resourceLoader.getItemCount();
        this.resourceLoader.drawCurrentWith(spriteHandle, 0, this.output, -117);
    }

    public ResourceWidget(AbstractRenderer2 renderer) throws NamedResource, MessageHolder {
        super(renderer);
        this.loadResources(-1778926221);
    }
}
