/*
 * Abstract definition that copies type, subtype, name, description and variant id from an
 * ItemDefinition and exposes them through getters, leaving resolveIndex and isSpecial to
 * subclasses. Every getter and toString rethrows a RuntimeException wrapped by ErrorHelper.
 */
package unnamed;

public abstract class TypedDefinition extends ScriptCommands
{
    DisplayConfig primaryType;

    DisplayConfig secondaryType;

    String name;
    String description;
    int id;


    @Override
    public final String toString()
    {
        try {
            // Text is the primary type, a string-table separator and the name; the description
            // follows another separator only when it is non-null and non-empty. A null primaryType
            // throws here.
            String text = this.primaryType.toString() + StringTable.instance.getString(2964) + this.name;
            if(this.description != null && !"".equals(this.description)) {
                text = text + StringTable.instance.getString(2966) + this.description;
            }

            return text;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2970) + ')');
        }
    }

    /**
     * Only these five fields are copied and none is checked, so a null type or name is kept as
     * given.
     */
    TypedDefinition(ItemDefinition definition)
    {
        this.primaryType = definition.type;
        this.name = definition.name;
        this.description = definition.description;
        // id is taken from the definition's variantId.
        this.id = definition.variantId;
        this.secondaryType= definition.subType;
    }

    public final DisplayConfig getPrimaryType(int guard) {
        try {
            return this.primaryType;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(3010) + ')');
        }
    }

    public abstract int resolveIndex(int guard);

    public final int getId(int guard) {
        try {
            // The id is only readable for FLOAT_ARRAY definitions. Any other type throws, naming the
            // type in lower case.
            if(this.primaryType != DisplayConfig.FLOAT_ARRAY) {
                throw new BadArgumentException(this, this.primaryType.toString().toLowerCase());
            } else {
                return this.id;
            }
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(2996) + ')');
        }
    }

    final String getName(byte guard) {
        try {
            return this.name;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(5326) + ')');
        }
    }

    public final DisplayConfig getSecondaryType(int guard) {
        try {
            return this.secondaryType;
        } catch (RuntimeException exception) {
            throw ErrorHelper.wrapException(exception, StringTable.instance.getString(3003) + ')');
        }
    }

    public abstract boolean isSpecial(int guard);


}
