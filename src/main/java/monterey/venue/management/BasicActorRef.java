package monterey.venue.management;

import monterey.actor.ActorRef;

/**
 * An actor reference by id; two references with the same id are equal.
 */
public class BasicActorRef implements ActorRef {
    private final String id;

    public BasicActorRef(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BasicActorRef && id.equals(((BasicActorRef) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
