package unnamed;

import prinevio.OpenGL;

public class GlProgramCache extends ElementList {

	int programId;
	/**
	 * stateHolder.textureCache holds the program in use on the GL context; isReady and getItemCount
	 * compare against it.
	 */
	OpenGlRenderer stateHolder;
	GlProgram currentProgram;

	/**
	 * An already-current program answers true. A program that is not ready answers false with
	 * nothing changed. glUseProgram runs only if the previous program was in use; otherwise the
	 * switch waits for getItemCount. A program not in this list throws.
	 */
	@Override
	public final boolean isChildVisible(AbstractCanvas program) {
		if(this.currentProgram == program) {
			return true;
		} else if(!program.isReady()) {
			return false;
		} else {
			boolean wasBound = this.isReady();
			this.currentProgram = (GlProgram)program;
			this.currentIndex = this.indexOfChild(program, -180449856);
			if(this.currentIndex == -1) {
				throw new IllegalArgumentException();
			} else {
				this.programId = this.currentProgram.programId;
				if(wasBound) {
					OpenGL.glUseProgram(this.programId);
					this.stateHolder.activeProgram = this.currentProgram;
				}

				return true;
			}
		}
	}

	@Override
	final TypedDefinition createDefinition(ItemDefinition definition) {
		return new ShaderUniform(this, definition);
	}

	@Override
	public final void getItemCount() {
		// Skips the GL call when the program is already in use, and throws if another program is in
		// use while this list has never activated one.
		if(this.stateHolder.activeProgram != this.currentProgram) {
			if(this.currentProgram == null) {
				throw new GameException();
			}

			OpenGL.glUseProgram(this.programId);
			this.stateHolder.activeProgram = this.currentProgram;
		}

	}

	/**
	 * Makes no GL call: the program stays in use and isReady stays true.
	 */
	@Override
	public final void reset() {
	}

	@Override
	public final boolean isReady() {
		if(this.stateHolder.activeProgram == this.currentProgram) {
			return true;
		} else {
			return false;
		}
	}

	GlProgramCache(OpenGlRenderer renderer, ResourceIndex index) {
		super(renderer, index);
		this.stateHolder = renderer;
	}

	@Override
	final AbstractCanvas createItem(AbstractRenderer2 renderer, ConfigDef config) {
		return new GlProgram((OpenGlRenderer)renderer, this, config);
	}
}
