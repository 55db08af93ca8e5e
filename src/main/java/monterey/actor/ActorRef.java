package monterey.actor;

/**
 * A reference to an actor: the bot's map key and the first argument of its makeRequest.
 */
public interface ActorRef {
}
