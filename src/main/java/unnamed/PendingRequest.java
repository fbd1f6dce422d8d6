package unnamed;

/**
 * A queued cache request with a weight; subclasses report completion and the result.
 */
public abstract class PendingRequest extends CacheBase
{

	CacheKey request;

	int weight;

	long age;

	abstract Object getResult();

	abstract boolean isComplete();

	PendingRequest(CacheKey request, int priority)
	{
		this.request = request;
		this.weight = priority;
	}
}
