/*
 * Checks the data layer without screens, server or proxy. The converters and DAO parsers must
 * round-trip a conversation and a cached post, and a nonzero status must become
 * CustomJSONException carrying the server's code and message. The ConversationContract provider
 * must update rows in place, keep locally set columns and notify observers. CacheManager must
 * build an https domain URL, and the comparators must keep ids intact and give students with and
 * without a class one order.
 */
package br.com.quanedor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;

import br.com.quanedor.converter.ConversationConverter;
import br.com.quanedor.converter.NewsPostConverter;
import br.com.quanedor.dao.ConversationDAO;
import br.com.quanedor.dao.NewsPostDAO;
import br.com.quanedor.database.contracts.ConversationContract;
import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.managers.CacheManager;
import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Student;
import br.com.quanedor.model.conversation.Conversation;
import br.com.quanedor.model.post.EntryPost;
import br.com.quanedor.model.post.NewsPost;
import br.com.quanedor.utils.comparators.ComparatorById;
import br.com.quanedor.utils.comparators.ComparatorOrderStudentByClassId;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void conversationHandedBetweenScreensKeepsItsFields() throws Exception {
        Conversation c = new Conversation();
        c.setId(77);
        c.setName("Ana Souza");
        c.setType(Conversation.USER);
        c.setActive(true);
        c.setCanUserInactivate(false);
        c.setTotalMessagesUnread(3);
        c.setDateLastActivity("2016-03-05T12:30:00");
        c.setComplementaryDescription("Mãe: Maria");

        // Serializes with ConversationConverter and parses the result with ConversationDAO, so a
        // field that either side drops or renames fails one of the checks below.
        Conversation back = ConversationDAO.parseConversation(ConversationConverter.conversationToJSON(c));

        assertEquals(Integer.valueOf(77), back.getId());
        assertEquals("Ana Souza", back.getName());
        assertEquals(Conversation.USER, back.getType());
        assertTrue(back.getActive());
        assertFalse(back.getCanUserInactivate());
        assertEquals(Integer.valueOf(3), back.getTotalMessagesUnread());
        assertEquals("2016-03-05T12:30:00", back.getDateLastActivity());
        assertEquals("Mãe: Maria", back.getComplementaryDescription());
    }

    @Test
    public void cachedPostIsReadBackWithItsStudentsAndParts() throws Exception {
        Student ana = new Student();
        ana.setId("345");
        ana.setIdClass("12");
        ana.setName("Ana");
        NewsPost post = new NewsPost();
        post.setToken("tok");
        post.setIdActionType(22);
        post.setStudentList(Arrays.asList(ana));
        post.setDateSend(new Date(1457181000000L));
        EntryPost departure = new EntryPost();
        departure.setIsEntry(false);
        departure.setDateTime(new Date(1457181000000L));
        post.setEntryPost(departure);

        JSONObject cached = NewsPostConverter.newsPostToJson(post, true);
        // The cache keeps the receivers and sections as text, as PostCacheServiceImpl stores them.
        cached.put("destinatario", cached.getJSONArray("destinatario").toString());
        cached.put("saida", cached.getJSONObject("saida").toString());
        // The parser must decode the string-encoded receiver array and departure object back into
        // the student list and the entry post.
        NewsPost back = NewsPostDAO.parseNewsPostFromJSON(cached);

        assertEquals("tok", back.getToken());
        assertEquals(22, back.getIdActionType());
        assertEquals("345", back.getStudentList().get(0).getId());
        assertEquals("Ana", back.getStudentList().get(0).getName());
        assertFalse(back.getEntryPost().getIsEntry());
        // Nothing above marks the post as posted, so the rebuilt post must read as not posted.
        assertFalse(back.getPosted());
    }

    @Test
    public void serverStatusOtherThanZeroBecomesCustomJSONException() throws Exception {
        try {
            // The status is checked before any conversation is read: 999 must come back as the
            // string error code "999", and mensagemRetorno as the exception message.
            ConversationDAO.parseConversations(new JSONObject("{\"status\":999,\"mensagemRetorno\":\"Sessão expirada\"}"));
            // Reached only when no exception was thrown.
            fail();
        } catch (CustomJSONException e) {
            assertEquals("999", e.getErrorCode());
            assertEquals("Sessão expirada", e.getMessage());
        }
    }

    @Test
    public void providerStoresRowsKeepsLocalColumnsAndNotifiesLoaders() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final boolean[] notified = {false};
        // With notifyForDescendants set to true, changes to row URIs below the table URI count
        // too; a one-element array lets the anonymous observer set the flag.
        resolver.registerContentObserver(ConversationContract.CONVERSATION_TABLE_CONTENTURI, true, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        // Parsed from JSON with the server's keys, so the stored row comes through the same parser
        // a sync would use.
        Conversation c = ConversationDAO.parseConversation(new JSONObject(
                "{\"id\":5,\"nome\":\"Turma A\",\"tipoConversa\":6,\"ativo\":\"S\",\"dataUltimaAtividade\":\"2016-03-05T12:30:00\"}"));
        List<Conversation> list = Arrays.asList(c);
        // Rows are tied to the user's email, which the query below filters on.
        resolver.bulkInsert(ConversationContract.CONVERSATION_TABLE_CONTENTURI, ConversationContract.conversationsToContentValue(list, "prof@escola"));
        ContentValues local = new ContentValues();
        local.put("nameMembers", "Ana, Bia");
        // Sets a column that the conversation values are not expected to carry, so the second bulk
        // insert must leave it as it is.
        resolver.update(ConversationContract.CONVERSATION_TABLE_CONTENTURI, local, "_id = ? ", new String[]{"5"});
        c.setName("Turma A renomeada");
        // Inserting the same id again must update the existing row: the count stays 1, the new
        // name wins, and nameMembers survives.
        resolver.bulkInsert(ConversationContract.CONVERSATION_TABLE_CONTENTURI, ConversationContract.conversationsToContentValue(list, "prof@escola"));
        // The observer's Handler was created on the main looper, so its callback runs only after
        // that looper is idled.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        Cursor cursor = resolver.query(ConversationContract.CONVERSATION_TABLE_CONTENTURI, ConversationContract.sProjection,
                "email_user= ? ", new String[]{"prof@escola"}, ConversationContract.sOrderByClause);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Parses the row from the cursor, whose columns follow sProjection.
        Conversation stored = ConversationDAO.parseConversation(cursor);
        assertEquals("Turma A renomeada", stored.getName());
        assertEquals("Ana, Bia", stored.getNameMembers());
        assertTrue(notified[0]);
    }
    @Test
    public void aSchoolWhoseNameHoldsTestIsStillReachedOverHttps() {
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        // The school name contains the letters of "test", yet retrieveDomainUrl must still return
        // an https URL; this test leaves that entry in the cache.
        cache.saveDataInCache("br.com.quanedor.SHARED_DOMAIN_URL", "SHARED_KEY_DOMAIN_URL", "contestado");
        assertEquals("https://contestado.schoolhub.example", cache.retrieveDomainUrl());
    }

    @Test
    public void sortingKeepsIdsAndGivesOneOrderWhenSomeStudentsHaveNoClass() {
        // One id is "0" and another is the literal text "null", so sorting must neither throw on
        // them nor rewrite them.
        ClassStudent zero = new ClassStudent("0", "Berçário", "", null);
        ClassStudent none = new ClassStudent("null", "Sem turma", "", null);
        // Arrays.asList gives a fixed-size list that still allows the element swaps sort makes.
        // The check afterwards is that each object keeps its own id.
        Collections.sort(Arrays.asList(zero, none, new ClassStudent("2", "Maternal", "", null)), new ComparatorById());
        assertEquals("0", zero.getId());
        assertEquals("null", none.getId());

        // withoutClass has a class id but no ClassStudent object.
        Student inB = new Student(), withoutClass = new Student(), inA = new Student();
        inB.setIdClass("1");
        inB.setClassStudent(new ClassStudent("1", "B", "", null));
        withoutClass.setIdClass("2");
        inA.setIdClass("3");
        inA.setClassStudent(new ClassStudent("3", "A", "", null));
        ComparatorOrderStudentByClassId byClass = new ComparatorOrderStudentByClassId();
        // Ordering follows the class name, not the id: class A with id 3 comes before class B with
        // id 1. A student whose ClassStudent is missing comes after both.
        assertTrue(byClass.compare(inA, inB) < 0);
        assertTrue(byClass.compare(inB, withoutClass) < 0);
        assertTrue(byClass.compare(inA, withoutClass) < 0);
    }
}
