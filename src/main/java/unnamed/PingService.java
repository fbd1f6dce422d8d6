/*
 * Runs one daemon thread that resolves host names and measures their latency, and also holds
 * unrelated static script-VM operations and a base-37 name decoder. ping wraps a host in a
 * SessionLink and passes it to the worker through a queue that both sides touch only while
 * synchronized on it. run waits on that queue, takes requests one at a time and writes each result
 * into the request's latency field. shutdown queues a stop sentinel and joins the thread, so
 * requests queued before it are still measured. The script operations pop and push on the VM's int
 * stack.
 */
package unnamed;

import jaclib.ping.Ping;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.Queue;

public class PingService implements Runnable {
	/**
	 * FIFO of pending SessionLink requests and the stop sentinel, shared by callers and the
	 * worker.
	 */
	Queue queue;
	/**
	 * Null after shutdown, which is how ping refuses new requests.
	 */
	Thread worker;
	// Sentinel queued to stop the worker thread.
	Object stopSentinel;

	/**
	 * Returns the request at once. The worker later writes the measured latency into latency.
	 * Throws once shutdown has cleared the worker.
	 */
	public final SessionLink ping(String host, byte opaque) {
		try {
			if (worker == null) {
				throw new IllegalStateException("");
			} else if (host == null) {
				throw new IllegalArgumentException("");
			} else {
				SessionLink request = new SessionLink(host);
				this.enqueue(request, 1206892874);
				return request;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(-12142) + ')');
		}
	}

	private final void enqueue(Object item, int opaque) {
		try {
			synchronized(this.queue) {
				this.queue.add(item);
				// Wakes the worker if it is waiting on an empty queue; the constructor starts only
				// one worker, so a single notify reaches it.
				this.queue.notify();
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(943) + ')');
		}
	}

	public final void shutdown(int opaque) {
		try {
			if (this.worker != null) {
				// The sentinel goes behind any requests already queued, so the worker measures
				// them before it returns.
				this.enqueue(this.stopSentinel, 1206892874);

				try {
					this.worker.join();
				} catch (InterruptedException ignored) {
				}

				// Cleared only after join, so later ping calls throw IllegalStateException and a
				// second shutdown does nothing.
				this.worker = null;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(937) + ')');
		}
	}

	public PingService() {
		this.queue = new LinkedList();
		this.stopSentinel = new Object();
		this.worker = new Thread(this);
		this.worker.setDaemon(true);
		this.worker.start();
	}

	@Override
	public final void run() {
		try {
			while(true) {
				while (true) {
					SessionLink request;
					synchronized (this.queue) {
						Object item = this.queue.poll();
						// Polls again after each wake-up because wait can return with the queue
						// still empty, for example after an interrupt, which is ignored.
						while (item == null) {
							try {
								this.queue.wait();
							} catch (InterruptedException ignored) {
							}
							item = this.queue.poll();
						}
						// Compared by identity, so only the service's own sentinel object stops
						// the loop.
						if (this.stopSentinel == item) {
							return;
						}
						request = (SessionLink) item;
					}

					// Measurement happens outside the lock, so enqueue is not blocked while a host
					// is resolved and pinged.
					int latency;
					try {
						byte[] address = InetAddress.getByName(request.name).getAddress();
						// Only the first four address bytes are passed to Ping.a, together with
						// 1000L.
						latency = Ping.a(address[0], address[1], address[2], address[3], 1000L);
					} catch (Throwable ex) {
						// Any failure, including a host that cannot be resolved, is recorded as
						// 1000.
						latency = 1000;
					}
					request.latency = latency;
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(129) + ')');
		}
	}

	/**
	 * Pops one int into the variable whose id is the operand at pc. Then ORs that variable's save flag
	 * into writePending.
	 */
	static final void storeIntVariable(ScriptVm vm, int opaque) {
		try {
			int id = vm.constantPool[vm.pc];
			ArrayTable.values[id] = vm.intStack[--vm.intSp];
			ScriptOps9.openInterface(id, (byte)0);
			Client2.writePending |= MarkerState.flags[id];
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(14796) + ')');
		}
	}

	static final void loadFieldReference(ScriptVm vm, byte opaque) {
		try {
			// Replaces the top of the stack: pops an index and pushes that definition's value,
			// leaving intSp where it was.
			int index = vm.intStack[--vm.intSp];
			vm.intStack[vm.intSp++] = RenderHost.platform.getDefinition(index).value;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(8022) + ')');
		}
	}

	static final void pushConstant(ScriptVm vm, int opaque) {
		try {
			// Pushes the current value of IntState.owner2's queriedOption without popping
			// anything.
			vm.intStack[vm.intSp++] = IntState.owner2.queriedOption.getValue(-1832021198);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(22809) + ')');
		}
	}

	public static final String decodeBase37Name(long encoded) {
		try {
			// Only values from 1 up to the upper bound decode; zero, negatives and larger values
			// give null.
			if (encoded > 0L && encoded < 6582952005840035281L) {
				// A value divisible by 37 has 0 as its lowest base-37 digit, and such names are
				// rejected with null.
				if (encoded % 37L == 0L) {
					return null;
				} else {
					int length = 0;

					// Counting base-37 digits sizes the builder exactly; for example 38 has two
					// digits, 1 and 1.
					for(long rest = encoded; rest != 0L; rest /= 37L) {
						++length;
					}

					StringBuilder builder = new StringBuilder(length);
					// Digits come out lowest first, so the string is built backwards and reversed
					// at the end.
					while (0L != encoded) {
						long previous = encoded;
						encoded /= 37L;
						// previous - 37 * encoded equals previous % 37, the lowest digit, used as
						// the index into base37Chars; for 38 the indexes are 1 and then 1.
						char c = LocationRegistry.base37Chars[(int)(previous - 37L * encoded)];
						// An underscore becomes a non-breaking space and capitalises the character after it.
						if (c == '_') {
							// The character appended just before the underscore ends up directly
							// after it once the builder is reversed.
							int last = builder.length() - 1;
							builder.setCharAt(last, Character.toUpperCase(builder.charAt(last)));
							c = '\u00a0';
						}
						builder.append(c);
					}

					builder.reverse();
					// After reversal the first character is capitalised too, whatever it was.
					builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
					return builder.toString();
				}
			} else {
				return null;
			}
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(943) + ')');
		}
	}

	static final void pushVariableValue(ScriptVm vm, int opaque) {
		try {
			// useAlternate picks which scope supplies the entry; pushVariableValue and
			// invokeComponent choose the same way.
			ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			ObjectDefinition5 entry = scope.entry;
			vm.intStack[vm.intSp++] = entry.scriptValue;
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(9775) + ')');
		}
	}

	static final void invokeComponent(ScriptVm vm, int opaque) {
		try {
			ModelLookup scope = vm.useAlternate ? vm.alternateScope : vm.defaultScope;
			// Passes the chosen scope's entry and owner together with the VM, so
			// Submission.setScriptValue can work on the VM's stacks.
			Submission.setScriptValue(scope.entry, scope.owner, vm, -1934689497);
		} catch (RuntimeException ex) {
			throw ErrorHelper.wrapException(ex, StringTable.instance.getString(12566) + ')');
		}
	}
}
