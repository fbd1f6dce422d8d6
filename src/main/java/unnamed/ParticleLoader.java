/*
 * Render pipeline that loads the "Particle" program from the host renderer and looks up four named
 * parameters in it. On each draw it binds the texture, the particle matrix, and the pipeline's
 * matrix and mode to those parameters. setMatrix combines a source matrix with the host's
 * model-view. setVisible draws a fullscreen quad, and setLayer draws a range sized by its count.
 */
package unnamed;

public class ParticleLoader extends RenderPipeline {

	TypedDefinition particleShape;
	TypedDefinition particleTexture;
	Matrix4 particleList;
	TypedDefinition particleSource;
	TypedDefinition particleDelta;
	public static SpriteRenderer[] pixelBuffers;
	ElementList particleGroup;

	private final boolean loadDefinitions(int dummy) throws NamedResource {
		try {
			// Any NamedResource thrown while looking up the parameters propagates out of the
			// constructor.
			this.particleGroup = this.host.createProgram("Particle");
			this.particleSource = this.particleGroup.requireNamedItem(StringTable.instance.getString(3778), -1445644688);
			this.particleTexture = this.particleGroup.requireNamedItem(StringTable.instance.getString(4141), -471804579);
			this.particleDelta = this.particleGroup.requireNamedItem(StringTable.instance.getString(3902), 1156990928);
			this.particleShape = this.particleGroup.requireNamedItem(StringTable.instance.getString(4156), -16804392);
			this.particleGroup.isChildVisible(this.particleGroup.getFirstVisibleChild(-1437671487));
			return true;
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(4170) + ')');
		}
	}

	@Override
	public final void setMatrix(Matrix4 source) {
		try {
			this.particleList.set(source);
			// particleList ends as the source combined with host.modelView and is uploaded by the
			// next bindDefinitions.
			this.particleList.multiplyBy(this.host.modelView);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21328) + ')');
		}
	}

	@Override
	public final void setVisible(boolean visible) {
		try {
			this.bindDefinitions(-351671930);
			this.host.drawFullscreenQuad();
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21286) + ')');
		}
	}

	private final void bindDefinitions(int dummy) {
		try {
			// The group's first visible child is selected before each value is bound.
			this.particleGroup.isChildVisible(this.particleGroup.getFirstVisibleChild(-1437671487));
			this.particleGroup.getItemCount();
			// Bindings follow in a fixed order: texture, particleList, this.matrix, then
			// this.mode.
			this.particleGroup.drawCurrentWith(this.particleTexture, 0, this.texture, -1031634630);
			this.particleGroup.drawCurrentValue(this.particleSource, this.particleList, 600012267);
			this.particleGroup.setCurrentValue(this.particleDelta, this.matrix, (byte) 67);
			this.particleGroup.drawCurrentColor(this.particleShape, this.mode, 1962930050);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(21292) + ')');
		}
	}

	public ParticleLoader(AbstractRenderer2 renderer) throws NamedResource {
		super(renderer);
		// Allocated before loadDefinitions, so setMatrix and bindDefinitions have a matrix to
		// write into.
		this.particleList = new Matrix4();
		this.loadDefinitions(34022465);
	}

	@Override
	public final void setLayer(int count) {
		try {
			this.bindDefinitions(33439591);
			// The range grows with count: for count 3, the arguments are 12 and 6.
			this.host.drawPrimitivesRange(StatusType.DONE, 0, 4 * count, 0, 2 * count);
		} catch (RuntimeException e) {
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-16206) + ')');
		}
	}
}
