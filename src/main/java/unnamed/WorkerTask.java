/*
 * Four distinct instances act as the states; the class has no fields, so states are told apart
 * only by identity with ==.
 */
package unnamed;

/** The load state of a MapSceneLoader: cleared (READY), files still loading (IDLE), textures missing (WAITING), scene built (DONE). */
public class WorkerTask {
	static WorkerTask READY = new WorkerTask();
	static WorkerTask IDLE = new WorkerTask();
	static WorkerTask WAITING = new WorkerTask();
	static WorkerTask DONE = new WorkerTask();

	WorkerTask() {
	}
}
