package app.folder.dao;

/**
 * Declares no members, so implementing it adds nothing to satisfy.
 */
public interface PrivateVideoStore {
}
