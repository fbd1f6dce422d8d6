/*
 * Drives a renderer program named "Model" through 18 child variants, each with its own parameter
 * locations. The constructor loads the program, finds 17 named parameters and its children, and
 * builds frameTable so each row maps a parameter number to that child's location. Each draw method
 * makes one child current, picks the frameTable row from the program's current index, uploads the
 * effect's values into that row's locations and draws the stored primitive range. setTransform
 * fills the sprite matrix that applyFrame and setVariant upload.
 */
package unnamed;

public class ModelRenderer extends BaseEffect {
    /**
     * The PARAM_ numbers match the frameTable columns as used below, e.g. column 4 carries sprite
     * and column 0 secondaryArray.
     */
    static int PARAM_THIRD_SCALAR = 13;
    int[][] frameTable;
    static int PARAM_PRIMARY_ARRAY = 1;
    static int PARAM_SECONDARY_ARRAY = 0;
    static int PARAM_BASE_TEXTURE = 2;
    static int PARAM_TRANSFORM = 4;
    static int PARAM_AUX_TRANSFORM = 5;
    static int PARAM_FRAME_VECTOR = 6;
    static int PARAM_OVERLAY_VALUE = 15;
    static int PARAM_PRIMARY_VECTOR = 8;
    static int PARAM_SECONDARY_COLOR = 9;
    static int PARAM_SECONDARY_VECTOR = 10;
    /**
     * The FRAME_ numbers match frameIds slots: 0 and 1 for setVariant, 2, 7 and 12 as bases for
     * setFrameAlt, setFrame and drawOffset, and 17 for draw.
     */
    static int FRAME_VARIANT = 1;
    static int PARAM_SECOND_SCALAR = 12;
    static int PARAM_PRIMARY_COLOR = 7;
    static int PARAM_FOURTH_SCALAR = 14;
    /**
     * Transform built by setTransform and written to column 4.
     */
    Matrix4 sprite = new Matrix4();
    static int PARAM_SCALE = 16;
    static int PARAM_COUNT = 17;
    static int FRAME_ALT_BASE = 2;
    static int PARAM_FIRST_SCALAR = 11;
    static int PARAM_OVERLAY_TEXTURE = 3;
    static int FRAME_SET_BASE = 7;
    static int FRAME_OFFSET_BASE = 12;
    static int FRAME_DRAW = 17;
    static int FRAME_EXTRA = 18;
    ElementList modelArchive;
    /**
     * Nineteen child slots; only slots 0 to 17 get a frameTable row.
     */
    AbstractCanvas[] frameIds = new AbstractCanvas[19];
    static int FRAME_DEFAULT = 0;
    /**
     * Row of frameTable chosen by the latest draw call; applyFrame reads its locations.
     */
    int[] currentFrame;
    static int frameSelection;

    /**
     * Resolves everything the draw methods need: the program, its 17 parameters and its children.
     * Checked exceptions from the lookups propagate to the constructor; only runtime exceptions
     * are wrapped with a StringTable label.
     */
    private final boolean loadModel(int seed) throws NamedResource, MessageHolder {
        try {
            modelArchive = renderer.createProgram("Model");
            TypedDefinition column2 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4141), 1135001419);
            TypedDefinition column3 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4305), -972656168);
            TypedDefinition column1 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4324), 585215200);
            TypedDefinition column0 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4351), -1873919067);
            TypedDefinition column4 =
                modelArchive.requireNamedItem(StringTable.instance.getString(3778), 43401113);
            TypedDefinition column5 =
                modelArchive.requireNamedItem(StringTable.instance.getString(3902), -706631042);
            TypedDefinition column7 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4021), 363843467);
            TypedDefinition column8 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4036), 177108279);
            TypedDefinition column9 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4052), -1871545778);
            TypedDefinition column10 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4069), 245551574);
            TypedDefinition column11 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4376), 1373721238);
            TypedDefinition column12 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4383), -1112379488);
            TypedDefinition column13 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4393), 737015999);
            TypedDefinition column14 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4407), -602820050);
            TypedDefinition column6 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4421), -2130760607);
            TypedDefinition column16 =
                modelArchive.requireNamedItem(StringTable.instance.getString(4428), -893975178);
            TypedDefinition column15 =
                modelArchive.requireNamedItem(StringTable.instance.getString(3766), -1633360167);
            frameIds[0] = modelArchive.getChildByName(StringTable.instance.getString(4445), -128);
            frameIds[1] = modelArchive.getChildByName(StringTable.instance.getString(4451), -73);
            frameIds[17] = modelArchive.getChildByName(StringTable.instance.getString(4469), -78);
            frameIds[18] = modelArchive.getChildByName(StringTable.instance.getString(4486), -78);
            // Each row 0 to 4 builds three names from a prefix, the row number and a shared
            // suffix, filling slots 2 to 6, 7 to 11 and 12 to 16; row 3 fills slots 5, 10 and 15.
            for (int row = 0; row <= 4; row++) {
                frameIds[row + 2] =
                    modelArchive.getChildByName(
                        StringTable.instance.getString(4511) + row + StringTable.instance.getString(4521),
                        -123);
                frameIds[row + 7] =
                    modelArchive.getChildByName(
                        StringTable.instance.getString(4533) + row + StringTable.instance.getString(4521),
                        -11);
                frameIds[12 + row] =
                    modelArchive.getChildByName(
                        StringTable.instance.getString(4543) + row + StringTable.instance.getString(4521),
                        -25);
            }
            // Row r holds, in column c, the location of parameter c within child r; slot 18 gets
            // no row.
            for (int row = 0; row < 18; row++) {
                int childIndex = modelArchive.indexOfChild(frameIds[row], -180449856);
                frameTable[row][2] = column2.resolveIndex(childIndex);
                frameTable[row][3] = column3.resolveIndex(childIndex);
                frameTable[row][1] = column1.resolveIndex(childIndex);
                frameTable[row][0] = column0.resolveIndex(childIndex);
                frameTable[row][4] = column4.resolveIndex(childIndex);
                frameTable[row][5] = column5.resolveIndex(childIndex);
                frameTable[row][7] = column7.resolveIndex(childIndex);
                frameTable[row][8] = column8.resolveIndex(childIndex);
                frameTable[row][9] = column9.resolveIndex(childIndex);
                frameTable[row][10] = column10.resolveIndex(childIndex);
                frameTable[row][11] = column11.resolveIndex(childIndex);
                frameTable[row][12] = column12.resolveIndex(childIndex);
                frameTable[row][13] = column13.resolveIndex(childIndex);
                frameTable[row][14] = column14.resolveIndex(childIndex);
                frameTable[row][6] = column6.resolveIndex(childIndex);
                frameTable[row][15] = column15.resolveIndex(childIndex);
                frameTable[row][16] = column16.resolveIndex(childIndex);
            }
            // Leaves child 2 selected once loading has finished.
            modelArchive.isChildVisible(frameIds[2]);
            return true;
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(
                ex,
                StringTable.instance.getString(4565) + ')');
        }
    }

    /**
     * Stores matrix in sprite and multiplies it by renderer.worldMatrix; later draw calls upload
     * the result to column 4, so it must be set before them.
     */
    @Override
    public final void setTransform(Matrix4 matrix) {
        try {
            sprite.set(matrix);
            sprite.multiplyBy(renderer.worldMatrix);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(
                ex,
                StringTable.instance.getString(21413) + ')');
        }
    }

    /**
     * Uses child 17 and index 0, so applyFrame uploads no array data.
     */
    @Override
    public final void draw() {
        try {
            modelArchive.isChildVisible(frameIds[17]);
            // The row comes from getCurrentIndex, not from the slot just passed to isChildVisible;
            // the two must agree for the right locations to be used.
            currentFrame = frameTable[modelArchive.getCurrentIndex(1837632307)];
            modelArchive.getItemCount();
            applyFrame(0, -445981727);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(
                ex,
                StringTable.instance.getString(-14944) + ')');
        }
    }

    /**
     * index picks child 7 + index (7 to 11 for index 0 to 4). Besides the common values it sets
     * column 6 from ConnectionBuffers and column 16 from scaleX and scaleY with zero third and
     * fourth components.
     */
    @Override
    public final void setFrame(int index) {
        try {
            modelArchive.isChildVisible(frameIds[7 + index]);
            currentFrame = frameTable[modelArchive.getCurrentIndex(1308408550)];
            modelArchive.getItemCount();
            modelArchive.setCurrentRgb(
                currentFrame[6],
                ConnectionBuffers.x,
                ConnectionBuffers.y,
                ConnectionBuffers.z,
                526269137);
            modelArchive.setCurrentRect(
                currentFrame[16],
                scaleX,
                scaleY,
                0.0F,
                0.0F,
                (byte) 86);
            applyFrame(index, -283020523);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(
                ex,
                StringTable.instance.getString(21334) + ')');
        }
    }

    /**
     * Same flow as setFrame with child 2 + index, but without columns 6 and 16.
     */
    @Override
    public final void setFrameAlt(int index) {
        try {
            modelArchive.isChildVisible(frameIds[index + 2]);
            currentFrame = frameTable[modelArchive.getCurrentIndex(1833355992)];
            modelArchive.getItemCount();
            applyFrame(index, -1046248356);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(
                ex,
                StringTable.instance.getString(21401) + ')');
        }
    }

    /**
     * Uploads the values shared by draw, setFrame, setFrameAlt and drawOffset into currentFrame's
     * locations, then draws the effect's stored primitive range; currentFrame must be chosen
     * first.
     */
    private final void applyFrame(int index, int extra) {
        try {
            modelArchive.setCurrentWith(currentFrame[2], 0, baseTexture, -1687300053);
            modelArchive.setCurrentValue(currentFrame[4], sprite, (byte) -39);
            modelArchive.setCurrentValue(currentFrame[5], auxTransform, -1599730439);
            modelArchive.setCurrentRect(
                currentFrame[7],
                primaryColor.x,
                primaryColor.y,
                primaryColor.z,
                primaryColor.w,
                (byte) 81);
            modelArchive.setCurrentRgb(
                currentFrame[8],
                primaryVector.x,
                primaryVector.y,
                primaryVector.z,
                -1324328823);
            modelArchive.setCurrentRect(
                currentFrame[9],
                secondaryColor.x,
                secondaryColor.y,
                secondaryColor.z,
                secondaryColor.w,
                (byte) 20);
            modelArchive.setCurrentRgb(
                currentFrame[10],
                secondaryVector.x,
                secondaryVector.y,
                secondaryVector.z,
                168782883);
            modelArchive.setCurrentValue(currentFrame[11], firstScalar, 902988581);
            modelArchive.setCurrentValue(currentFrame[12], secondScalar, -1254001480);
            modelArchive.setCurrentValue(currentFrame[13], thirdScalar, 2097192794);
            modelArchive.setCurrentValue(currentFrame[14], fourthScalar, -1756213043);
            // Arrays are uploaded only for index above 0, 4 values per index: index 3 sends 12
            // values from primaryArray and 12 from secondaryArray.
            if (index > 0) {
                modelArchive.setCurrentArray(
                    currentFrame[1],
                    primaryArray,
                    4 * index,
                    2080438398);
                modelArchive.setCurrentArray(
                    currentFrame[0],
                    secondaryArray,
                    4 * index,
                    358111941);
            }
            renderer.drawPrimitivesRange(StatusType.DONE, vertexStart, vertexCount, indexStart, primitiveCount);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(
                ex,
                StringTable.instance.getString(21340) + ')');
        }
    }

    /**
     * Chooses child 1 when enabled and child 0 otherwise, uploads the base texture, matrices,
     * colours and vectors but no scalars or arrays, then draws.
     */
    @Override
    public final void setVariant(boolean enabled) {
        try {
            if (enabled) {
                modelArchive.isChildVisible(frameIds[1]);
            } else {
                modelArchive.isChildVisible(frameIds[0]);
            }
            currentFrame = frameTable[modelArchive.getCurrentIndex(1072994601)];
            modelArchive.getItemCount();
            modelArchive.setCurrentWith(currentFrame[2], 0, baseTexture, 1542479016);
            modelArchive.setCurrentValue(currentFrame[4], sprite, (byte) -116);
            modelArchive.setCurrentValue(currentFrame[5], auxTransform, -1599730439);
            modelArchive.setCurrentRect(
                currentFrame[7],
                primaryColor.x,
                primaryColor.y,
                primaryColor.z,
                primaryColor.w,
                (byte) 50);
            modelArchive.setCurrentRgb(
                currentFrame[8],
                primaryVector.x,
                primaryVector.y,
                primaryVector.z,
                105504318);
            modelArchive.setCurrentRect(
                currentFrame[9],
                secondaryColor.x,
                secondaryColor.y,
                secondaryColor.z,
                secondaryColor.w,
                (byte) 87);
            modelArchive.setCurrentRgb(
                currentFrame[10],
                secondaryVector.x,
                secondaryVector.y,
                secondaryVector.z,
                937631726);
            renderer.drawPrimitivesRange(StatusType.DONE, vertexStart, vertexCount, indexStart, primitiveCount);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(
                ex,
                StringTable.instance.getString(21407) + ')');
        }
    }

    /**
     * frameTable is allocated before loadModel because loadModel fills it; the field initialisers
     * for frameIds and sprite have already run once super returns.
     */
    public ModelRenderer(AbstractRenderer2 renderer) throws
        NamedResource,
        MessageHolder {
        super(renderer);
        frameTable = new int[18][17];
        loadModel(-1327173096);
    }

    /**
     * Uses child 12 + index and sets column 15 from overlayValue, column 6 from ConnectionBuffers
     * and column 3 to overlayTexture with 1, where applyFrame binds baseTexture with 0, before
     * running applyFrame.
     */
    @Override
    public final void drawOffset(int index) {
        try {
            modelArchive.isChildVisible(frameIds[index + 12]);
            currentFrame = frameTable[modelArchive.getCurrentIndex(1210039282)];
            modelArchive.getItemCount();
            // The overlay value goes through setCurrentValue2, while the scalars in applyFrame use
            // setCurrentValue.
            modelArchive.setCurrentValue2(currentFrame[15], overlayValue, (byte) -116);
            modelArchive.setCurrentRgb(
                currentFrame[6],
                ConnectionBuffers.x,
                ConnectionBuffers.y,
                ConnectionBuffers.z,
                -1454092733);
            modelArchive.setCurrentWith(currentFrame[3], 1, overlayTexture, 67553741);
            applyFrame(index, -50147859);
        } catch (RuntimeException ex) {
            throw ErrorHelper.wrapException(
                ex,
                StringTable.instance.getString(21366) + ')');
        }
    }
}
