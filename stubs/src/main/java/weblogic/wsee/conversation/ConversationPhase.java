/*
 * Stand-in for the application server's web-service runtime (not in any registry): called members only.
 */
package weblogic.wsee.conversation;

public enum ConversationPhase { NONE, START, CONTINUE, FINISH }
