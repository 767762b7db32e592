/*
 * Callbacks a host implements so conversation screens can open add, talk and edit views, hand over
 * a created conversation and request a reload.
 */
package br.com.quanedor.interfaces;

import br.com.quanedor.model.conversation.Conversation;

public interface ConversationActionListener {

    void openAddConversation(int fragmentToShow);

    void openTalkFragment(Conversation conversation);

    void openEditConversation(Conversation conversation, boolean isReadOnly);

    void onAfterCreateConversation(Conversation conversation);

    void requestConversations();
}
