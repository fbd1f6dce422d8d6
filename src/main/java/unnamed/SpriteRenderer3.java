/*
 * Draws sprites through a program named "Sprite". Construction looks up seven uniforms and three
 * canvases and stores each uniform's index per canvas in frames; onReset and onStep then pick a
 * canvas, take the frames row for the program's current index, and let applyState set the values,
 * bind buffers and draw. onPlace sets the color and tint vectors that applyState sends. The static
 * methods are separate script operations on a ScriptVm.
 */
package unnamed;

public final class SpriteRenderer3 extends ActorBase {

	/**
	 * Slots 0 to 6 of each frames row hold the seven uniforms' indices for one canvas; the lookups
	 * come in mixed order, but each uniform fills its own slot. It returns true whenever it
	 * finishes, and ends with the same isChildVisible call on canvas 0 that onStep makes.
	 */
	private final boolean loadSprite(int ignored) throws NamedResource, MessageHolder {
		try {
			this.sprite = this.baseRenderer.createProgram("Sprite");
			TypedDefinition uniform0 = this.sprite.requireNamedItem(StringTable.instance.getString(3778), -1337554714);
			TypedDefinition uniform1 = this.sprite.requireNamedItem(StringTable.instance.getString(4190), -347092125);
			TypedDefinition uniform2 = this.sprite.requireNamedItem(StringTable.instance.getString(4211), -1001377482);
			TypedDefinition uniform5 = this.sprite.requireNamedItem(StringTable.instance.getString(4223), 116022092);
			TypedDefinition uniform6 = this.sprite.requireNamedItem(StringTable.instance.getString(4233), -797757613);
			TypedDefinition uniform3 = this.sprite.requireNamedItem(StringTable.instance.getString(4243), 271809133);
			TypedDefinition uniform4 = this.sprite.requireNamedItem(StringTable.instance.getString(4264), 1713273798);
			this.canvases[0] = this.sprite.getChildByName(StringTable.instance.getString(4204), -30);
			this.canvases[1] = this.sprite.getChildByName(StringTable.instance.getString(4283), -23);
			this.canvases[2] = this.sprite.getChildByName(StringTable.instance.getString(4290), -96);

			for (int variant = 0; variant < 3; ++variant) {
				int childIndex = this.sprite.indexOfChild(this.canvases[variant], -180449856);
				this.frames[variant][0] = uniform0.resolveIndex(childIndex);
				this.frames[variant][1] = uniform1.resolveIndex(childIndex);
				this.frames[variant][2] = uniform2.resolveIndex(childIndex);
				this.frames[variant][5] = uniform5.resolveIndex(childIndex);
				this.frames[variant][6] = uniform6.resolveIndex(childIndex);
				this.frames[variant][3] = uniform3.resolveIndex(childIndex);
				this.frames[variant][4] = uniform4.resolveIndex(childIndex);
			}

			this.sprite.isChildVisible(this.canvases[0]);
			return true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(4299) + ')');
		}
	}

	/**
	 * currentFrames must already match the active variant. The renderer flips the transform's y
	 * before the matrix uniform is set, and the draw comes last, after the buffers are bound.
	 */
	private final void applyState(int ignored) {
		try {
			this.sprite.getItemCount();
			// spriteB is set with 0 through slot 1; onReset sets spriteA with 1 through slot 2.
			this.sprite.setCurrentWith(this.currentFrames[1], 0, this.spriteB, -1250819692);
			this.baseRenderer.flipMatrixY(this.listD);
			this.sprite.setCurrentValue(this.currentFrames[0], this.listD, (byte) -62);
			this.sprite.setCurrentValue(this.currentFrames[3], this.listF, -1599730439);
			// Slots 5 and 6 receive the color and tint vectors set by onPlace, one component at a
			// time.
			this.sprite.setCurrentRect(this.currentFrames[5], this.color.x, this.color.y, this.color.z, this.color.w, (byte) 6);
			this.sprite.setCurrentRect(this.currentFrames[6], this.tint.x, this.tint.y, this.tint.z, this.tint.w, (byte) 29);
			this.baseRenderer.bindVertexBuffer(0, this.spriteC);
			this.baseRenderer.bindVertexLayout(this.attachment);
			this.baseRenderer.drawPrimitives(StatusType.WAIT, this.counter, 2);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16458) + ')');
		}
	}

	/**
	 * Uses canvas 1 and also fills slots 2 and 4, so together with applyState all seven slots are
	 * set; onStep uses canvas 0 and sets only the five slots that applyState covers.
	 */
	@Override
	public final void onReset() {
		try {
			this.sprite.isChildVisible(this.canvases[1]);
			this.currentFrames = this.frames[this.sprite.getCurrentIndex(983668425)];
			this.sprite.setCurrentWith(this.currentFrames[2], 1, this.spriteA, 1449956625);
			this.sprite.setCurrentValue(this.currentFrames[4], this.listJ, -1599730439);
			this.applyState(-512231280);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16921) + ')');
		}
	}

	@Override
	public final void onStep() {
		try {
			this.sprite.isChildVisible(this.canvases[0]);
			this.currentFrames = this.frames[this.sprite.getCurrentIndex(1291749440)];
			this.applyState(-512231280);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16452) + ')');
		}
	}

	/**
	 * tint is created before loadSprite runs; color starts as (1, 1, 1, 1) from its field
	 * initializer.
	 */
	public SpriteRenderer3(AbstractRenderer2 renderer) throws NamedResource, MessageHolder {
		super(renderer);
		this.tint = new Vector4(0.0F, 0.0F, 0.0F, 0.0F);
		this.loadSprite(-964242582);
	}

	/**
	 * Pops one value and pushes one result, so the stack depth is unchanged.
	 */
	static final void pushObjectField(ScriptVm frame, int ignored) {
		try {
			int value = frame.intStack[--frame.intSp];
			frame.intStack[frame.intSp++] = IntState.owner2.index.computeMode(value, 1352882135);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(13860) + ')');
		}
	}

	@Override
	public final void onPlace(int mode, int argb) {
		// Modes 0 and 2 act the same. Mode 3 keeps the alpha with white RGB as color and moves the
		// RGB into tint, e.g. 0x80FF0000 gives color 0x80FFFFFF and tint 0x00FF0000. Mode 4 uses
		// an all-ones color and the negated argb as tint. Any other mode changes nothing.
		try {
			switch(mode) {
			case 0:
				this.color.setArgb(argb);
				this.tint.setArgb(0);
				break;
			case 1:
				this.color.setArgb(-1);
				this.tint.setArgb(0);
				break;
			case 2:
				this.color.setArgb(argb);
				this.tint.setArgb(0);
				break;
			case 3:
				this.color.setArgb(argb & -16777216 | 16777215);
				this.tint.setArgb(argb & 16777215);
				break;
			case 4:
				this.color.setArgb(-1);
				this.tint.setArgb(argb);
				this.tint.negate();
			}

		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(16498) + ')');
		}
	}

	static final void pushPlayerFlag(ScriptVm frame, int ignored) {
		try {
			int componentId = frame.intStack[--frame.intSp];
			// The top 16 bits of the id pick the shared slot, e.g. 0x00050003 uses sharedSlots[5].
			ComponentScripts.run(ScriptOps6.lookupComponent(componentId, (byte) -15), ModelCache6.sharedSlots[componentId >> 16], frame, 1912101040);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19562) + ')');
		}
	}

	int[] currentFrames;
	AbstractCanvas[] canvases = new AbstractCanvas[3];
	static int stateVariant0 = 0;
	static int stateParam0 = 0;
	ElementList sprite;
	static int stateParam2 = 2;
	static int stateParam3 = 3;
	static int stateParam4 = 4;
	static int stateParam5 = 5;
	static int stateParam6 = 6;
	static int stateParam7 = 7;
	Vector4 tint;
	static int stateParam1 = 1;
	static int stateVariant3 = 3;
	int[][] frames = new int[3][7];
	static int stateVariant2 = 2;
	Vector4 color = new Vector4(1.0F, 1.0F, 1.0F, 1.0F);
	static int stateVariant1 = 1;
	public static ModelCache3 instance;

	static final void setColorOp(ScriptVm frame, int ignored) {
		try {
			// Drops five values at once; the deepest is the first argument, so scripts push
			// arguments in call order.
			frame.intSp -= 5;
			ScriptOps.createEntry(frame.intStack[frame.intSp], frame.intStack[frame.intSp + 1], frame.intStack[frame.intSp + 2], frame.intStack[frame.intSp + 3], frame.intStack[4 + frame.intSp], 1835382767);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(20041) + ')');
		}
	}
}
