/*
 * Represents one spawned world object decoded from a packet. A non-negative archiveId selects a
 * model-backed ActorRef; otherwise an Npc is decoded from RegionData.buffer. load creates the
 * entity on its first call and places it on every call, and applyTransform moves it afterwards.
 * isReady checks that the model and the scene objects it references are loaded. unload drops the
 * entity, so the next load rebuilds it. The class also hosts static script operations that push
 * interface, region and flag values onto a ScriptVm int stack.
 */
package unnamed;

public final class ObjectSpawn
{

	ActorRef actorRef;

	int slot;

	Npc npc;

	int[] resolvedIds;

	public boolean initialized;

	static int spawnLimit = 25;

	public static ArchiveCache archiveCache;

	public int archiveId;

	ObjectSpawn(PacketBuffer buffer, int slotId)
	{
		this.initialized = false;
		this.actorRef = null;
		this.npc = null;
		this.slot = slotId;

		// Only type 0 reads an id. Every other type leaves archiveId at -1, which later selects
		// the Npc path.
		int type = buffer.readUnsignedByte();
		switch (type)
		{
		case 0:
			this.archiveId = buffer.readSmartNullable(1235052657);
			break;
		case 1:
			this.archiveId = -1;
			break;
		default:
			this.archiveId = -1;
		}

		// The trailing string is read and discarded, which keeps the buffer position in step.
		buffer.readCString(-494050654);
	}

	public final Actor getModel(int dummy)
	{

		try
		{
			// actorRef takes precedence over npc. Before load, or after unload, both are null and
			// null is returned.
			if (this.actorRef != null)
			{
				return this.actorRef;
			}
			else
			{
				return this.npc;
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-14969) + ')');
		}

	}

	final void unload(byte dummy)
	{

		try
		{
			this.actorRef = null;
			this.npc = null;
			this.initialized = false;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17690) + ')');
		}

	}

	final void applyTransform(int plane, int localX, int localY, int dummy)
	{

		try
		{
			if (this.actorRef != null)
			{
				// The actor's current stance is passed back in along with the new position.
				this.actorRef.moveTo(plane, localX, localY, true, this.actorRef.getStance(), (byte) 21);
			}
			else
			{
				// Both level and plane take the plane value, truncated to a byte.
				this.npc.level = this.npc.plane = (byte) plane;
				// Call only after load. If neither entity exists, npc is null and the resulting
				// exception is wrapped and rethrown.
				this.npc.snapTo(localX, localY, -1945697758);
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12728) + ')');
		}

	}

	final void load(int localX, int localY, int level, int angle, int dummy)
	{

		try
		{
			// initialized makes creation happen once, so repeated calls only reposition the
			// entity. unload clears the flag.
			if (!this.initialized)
			{
				this.initialized = true;
				if (this.archiveId >= 0)
				{
					this.actorRef = new ActorRef(Client2.world.getRenderer(-1611682495), 25);
					this.actorRef.spawnSlot = this.slot;
					this.actorRef.defs = Client2.worldDefs;
					// The definition comes from the shared cache by archiveId, and the size and
					// turn speed are then read from it.
					this.actorRef.setDefinition(ProfileStore.sharedCache.loadModel(this.archiveId, 1863267717), 2139515630);
					this.actorRef.setSize(this.actorRef.definition.size, -1254496694);
					this.actorRef.turnSpeed = this.actorRef.definition.turnRate << 3;
					// Each new entity takes the next sequenceCounter value as its order, so later
					// spawns get higher values.
					this.actorRef.order = AnimationSet2.sequenceCounter++;
				}
				else
				{
					this.npc = new Npc(Client2.world.getRenderer(-1611682495), 25);
					this.npc.decode(RegionData.buffer, (byte) 3);
					this.npc.spawnSlot = this.slot;
					this.npc.defs = Client2.worldDefs;
					this.npc.order = AnimationSet2.sequenceCounter++;
				}
			}

			// Arguments go in a different order than in applyTransform: the coordinates come
			// before level, and angle goes to setDirection.
			if (this.archiveId >= 0)
			{
				this.actorRef.moveTo(level, localX, localY, true, this.actorRef.getStance(), (byte) 43);
				this.actorRef.setDirection(angle, true, 43552435);
			}
			else
			{
				this.npc.level = this.npc.plane = (byte) level;
				this.npc.snapTo(localX, localY, -2044145189);
				this.npc.setDirection(angle, true, 1586583742);
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12465) + ')');
		}

	}

	final boolean isReady(int dummy)
	{

		try
		{
			if (this.archiveId >= 0)
			{
				ScriptDef stylesDef = ProfileStore.sharedCache.loadModel(this.archiveId, 2059716043);
				boolean ready = stylesDef.isLoaded(-1621243143);
				// resolvedIds is built once from the definition's archive entry and reused on
				// later calls. ready starts from the definition's own loaded state.
				if (this.resolvedIds == null)
				{
					ObjectDefinition3 entry = archiveCache.loadEntry(stylesDef.archiveId, (byte) 47);
					this.resolvedIds = entry.encodeParams(2115260709);
				}

				int[] ids = this.resolvedIds;

				for (int i = 0; i < ids.length; ++i)
				{
					int idx = ids[i];
					LocationDefinition scn = WeakCache.activeScene.getObject(idx, (byte) 66);
					// Uses &= rather than a short-circuit, so every scene's allModelsLoaded is called even
					// after one reports false.
					ready &= scn.allModelsLoaded(1245807797);
				}

				return ready;
			}
			else
			{
				// The Npc path has no model to load, so it reports ready at once.
				return true;
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-12366) + ')');
		}
	}

	public static final OpcodeType findType(int typeId, int dummy)
	{

		try
		{
			// Scans the types linearly and returns the first one whose typeId matches, or null if
			// none does.
			OpcodeType[] typeArr = MapDefinitions.getDefaultTypes(-966564932);
			for (int i = 0; i < typeArr.length; i++)
			{
				OpcodeType type = typeArr[i];
				if (typeId == type.typeId)
				{
					return type;
				}
			}

			return null;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(-17690) + ')');
		}

	}

	static final void pushWidgetIndex(ScriptVm frame, int dummy)
	{

		try
		{
			// The alternate scope is used whenever useAlternate is set. The same choice appears in
			// pushWidgetCount.
			ModelLookup scope = frame.useAlternate ? frame.alternateScope : frame.defaultScope;
			ComponentBase.pushIndex(scope.entry, scope.owner, frame, 1780401940);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(8934) + ')');
		}

	}

	static final void pushWidgetCount(ScriptVm frame, int dummy)
	{

		try
		{
			ModelLookup scope = frame.useAlternate ? frame.alternateScope : frame.defaultScope;
			EngineUtil.updateSceneNode(scope.entry, scope.owner, true, 0, frame, 338177533);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(17323) + ')');
		}

	}

	static final void resetPlayerState(ScriptVm frame, int dummy)
	{

		try
		{
			int state = frame.intStack[--frame.intSp];
			// Any popped value other than 1 is passed on as 0.
			IntState.owner2.process(IntState.owner2.baseState, state == 1 ? 1 : 0, -1851948852);
			TypeFilter.refreshFlags(-1900445314);
			Client2.world.getLandscape((byte) -42).requestRedraw(134111872);
			ScriptRuntime.saveOptions(656179282);
			// ready is cleared only after the redraw request and the options save.
			Client2.ready = false;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(19104) + ')');
		}

	}

	static final void runPlayerTask(ScriptVm frame, int dummy)
	{

		try
		{
			ObjectDefinition5.computeBounds((SceneLocation) frame.loader, frame, -778688640);
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(12821) + ')');
		}

	}

	static final void pushRegion(ScriptVm frame, int dummy)
	{

		try
		{
			// Region states below 2 are reported as 0. For example, state 1 pushes 0 and state 3
			// pushes 3.
			if (Client2.regionState >= 2)
			{
				frame.intStack[frame.intSp++] = Client2.regionState;
			}
			else
			{
				frame.intStack[frame.intSp++] = 0;
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(11243) + ')');
		}

	}

	static final void pushLinkedValue(ScriptVm frame, int dummy)
	{

		try
		{
			int cutoff = frame.intStack[--frame.intSp];
			// When rootInterface is set it counts as index 0, so the list walk starts one lower; with
			// a head, index 2 gives the list's second entry.
			if (Client2.rootInterface != -1)
			{
				if (cutoff == 0)
				{
					frame.intStack[frame.intSp++] = Client2.rootInterface;
					return;
				}

				--cutoff;
			}

			ChildGroup child = (ChildGroup) Client2.openGroups.first(1645730647);

			// Without a root interface, cutoff 2 steps twice from the first group and pushes the
			// third group's id.
			while (cutoff-- > 0)
			{
				child = (ChildGroup) Client2.openGroups.next((byte) -33);
			}

			frame.intStack[frame.intSp++] = child.groupId;
		}
		catch (RuntimeException e)
		{
			throw ErrorHelper.wrapException(e, StringTable.instance.getString(14369) + ')');
		}

	}
}
