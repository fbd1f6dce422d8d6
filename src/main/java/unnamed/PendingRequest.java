package unnamed;

/**
 * A queued cache request with a priority; subclasses report completion and the result.
 */
public abstract class PendingRequest extends CacheBase
{

	CacheKey request;

	int priority;

	long age;

	abstract Object getResult();

	abstract boolean isComplete();

	PendingRequest(CacheKey request, int priority)
	{
		this.request = request;
		this.priority = priority;
	}
}
