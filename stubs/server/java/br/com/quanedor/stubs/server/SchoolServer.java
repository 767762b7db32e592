/*
 * Stand-in for the school's server (https://<school>.schoolhub.example/api/...), which can't be had here. It
 * answers every endpoint the app's services call, with the envelope and keys the app's DAOs read, doing the
 * work for real on data kept in memory: sign-in with a password check and tokens, classes, students, periods,
 * food types, the timeline with its filters and paging, posted records, conversations, members and messages.
 * It starts from school.json beside it and answers by path and by the school named in the Host header.
 *
 * On its own: mvn -q test-compile exec:java -Dexec.mainClass=br.com.quanedor.stubs.server.SchoolServer
 * -Dexec.classpathScope=test [-Dexec.arguments=PORT]; then point a client's http proxy at that port.
 */
package br.com.quanedor.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SchoolServer {

    static final String DATA_FILE = "stubs/server/school.json";
    private static final int TIMELINE_PAGE = 10;
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /** An answer with a status other than 0 that the app turns into an error. */
    static class Refusal extends Exception {
        final String status;

        Refusal(String status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Conversation {
        int id;
        int type;
        String name;
        String studentId;
        int creatorId;
        Set<Integer> members = new LinkedHashSet<>();
        Set<Integer> removed = new LinkedHashSet<>();
        long version;
        String lastActivity;
    }

    static class Message {
        int id;
        int conversationId;
        int senderId;
        String body;
        String date;
    }

    static class FeedItem {
        int seq;
        int type;
        int senderId;
        String studentId;
        String summary;
        String body;
        String dateSent;
        String imageUrl;
    }

    private final JsonObject data;
    private final String school;
    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> students = new LinkedHashMap<>();
    private final Map<String, JsonObject> classes = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, String> pushIds = new HashMap<>();
    private final List<FeedItem> feed = new ArrayList<>();
    private final Map<Integer, Conversation> conversations = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Integer> lastRead = new HashMap<>();
    private long version;
    private String lastMessageDate = "";
    private HttpServer http;

    public SchoolServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        school = data.get("escola").getAsString();
        for (JsonElement e : data.getAsJsonArray("professores")) {
            users.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("usuarios")) {
            users.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("alunos")) {
            students.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("turmas")) {
            classes.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("postagens")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement s : p.getAsJsonArray("alunos")) {
                addFeedItem(p.get("tipoAtividade").getAsInt(), p.get("remetente").getAsInt(), s.getAsString(),
                        p.get("sumario").getAsString(), p.get("corpoMensagem").getAsString(), p.get("dataEnvio").getAsString(), "");
            }
        }
        for (JsonElement e : data.getAsJsonArray("conversas")) {
            JsonObject c = e.getAsJsonObject();
            int creator = c.get("criador").getAsInt();
            Conversation conversation;
            if (c.has("idAluno")) {
                conversation = newConversation(1, optString(students.get(optString(c, "idAluno")), "nome"), creator);
                conversation.studentId = optString(c, "idAluno");
                for (JsonElement id : students.get(conversation.studentId).getAsJsonArray("responsaveis")) {
                    conversation.members.add(id.getAsInt());
                }
            } else {
                conversation = newConversation(6, optString(c, "nome"), creator);
                for (JsonElement id : c.getAsJsonArray("participantes")) {
                    conversation.members.add(id.getAsInt());
                }
            }
            for (JsonElement m : c.getAsJsonArray("mensagens")) {
                JsonArray message = m.getAsJsonArray();
                addMessage(conversation, message.get(0).getAsInt(), message.get(1).getAsString(), message.get(2).getAsString());
            }
        }
    }

    /** Starts answering on the loopback address; port 0 picks a free one. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The push registration id the teacher with this login last sent, or null. */
    public synchronized String pushIdOf(String login) {
        for (Map.Entry<Integer, JsonObject> e : users.entrySet()) {
            if (login.equals(optString(e.getValue(), "login"))) {
                return pushIds.get(e.getKey());
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        SchoolServer server = new SchoolServer(new File(DATA_FILE));
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server for " + server.school + " on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int code = 200;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String hostSchool = host == null ? "" : host.split("[.:]")[0].toLowerCase(Locale.ROOT);
            if (!hostSchool.equals(school)) {
                throw new Refusal("-1", "Escola não encontrada.");
            }
            JsonObject body = readBody(exchange.getRequestBody());
            synchronized (this) {
                answer = route(exchange.getRequestURI().getPath(), body);
            }
            if (answer == null) {
                code = 404;
                answer = new JsonObject();
            } else if (!answer.has("status")) {
                answer.addProperty("status", 0);
            }
        } catch (Refusal r) {
            answer = new JsonObject();
            answer.addProperty("status", r.status);
            answer.addProperty("mensagemRetorno", r.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JsonObject readBody(InputStream in) throws IOException, Refusal {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        try {
            return JsonParser.parseString(buffer.toString("UTF-8")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refusal("2", "Requisição inválida.");
        }
    }

    private JsonObject route(String path, JsonObject body) throws Refusal {
        switch (path) {
            case "/api/login":
                return login(body);
            case "/api/AcessoMovel/SolicitarNovaSenha":
                return recoverPassword(body);
            default:
                break;
        }
        int user = userOf(body);
        switch (path) {
            case "/api/Logoff":
                sessions.remove(optString(body, "token"));
                return message("Até logo.");
            case "/api/Push/AtualizarDados":
                pushIds.put(user, "S".equals(optString(body, "habilitarPush")) ? optString(body, "idDispositivo") : null);
                return message("Dados atualizados.");
            case "/api/Turma/RecuperarTurmasPorUsuario":
                return classesOf(user);
            case "/api/Turma/BuscaAlunosMinhasTurmas":
                return studentsOf(user, optString(body, "idTurma"));
            case "/api/Turma/RecuperaHorarios":
                return list("horarios", data.getAsJsonArray("horarios"));
            case "/api/Turma/RecuperaTipoAlimentacaoPorUsuario":
                return list("listaAlimentos", data.getAsJsonArray("alimentos"));
            case "/api/Turma/VerUltimasNoticias":
                return timeline(user, body);
            case "/api/Turma/EnviarMensagensProfessor":
                return post(user, body);
            case "/api/conversa/recuperar-permissoes/v1":
                return permissions(user);
            case "/api/conversa/recuperar-conversas/v1":
                return syncConversations(user, optString(body, "timestamp"));
            case "/api/conversa/recuperar-meus-alunos/v1":
                return myStudents(user, optString(body, "nome"));
            case "/api/conversa/criar-conversa/v1":
                return createConversation(user, body);
            case "/api/conversa/renomear-conversa/v1":
                return renameConversation(user, body);
            case "/api/conversa/pesquisar-usuarios/v1":
                return searchUsers(user, optString(body, "nome"));
            case "/api/conversa/recuperar-participantes/v1":
                return membersOf(conversationOf(user, body));
            case "/api/conversa/adicionar-participante/v1":
                return changeMember(user, body, true);
            case "/api/conversa/remover-participante/v1":
                return changeMember(user, body, false);
            case "/api/conversa/recuperar-mensagens/v1":
                return readMessages(user, body);
            case "/api/conversa/enviar-mensagem/v1":
                return sendMessage(user, body);
            default:
                return null;
        }
    }

    // ---- sign-in and session

    private JsonObject login(JsonObject body) throws Refusal {
        String login = optString(body, "login");
        String password = optString(body, "senha");
        if (isEmpty(login) || isEmpty(password)) {
            throw new Refusal("2", "Informe o login e a senha.");
        }
        for (Map.Entry<Integer, JsonObject> e : users.entrySet()) {
            JsonObject u = e.getValue();
            if (u.has("senha") && (login.trim().equalsIgnoreCase(optString(u, "login")) || login.trim().equalsIgnoreCase(optString(u, "email")))) {
                if (!password.equals(optString(u, "senha"))) {
                    break;
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, e.getKey());
                JsonObject answer = new JsonObject();
                answer.addProperty("status", 0);
                answer.addProperty("token", token);
                answer.addProperty("nome", optString(u, "nome"));
                answer.addProperty("email", optString(u, "email"));
                return answer;
            }
        }
        throw new Refusal("1", "Login ou senha inválidos.");
    }

    private JsonObject recoverPassword(JsonObject body) throws Refusal {
        String login = optString(body, "loginOuEmail");
        for (JsonObject u : users.values()) {
            if (u.has("senha") && !isEmpty(login) && (login.trim().equalsIgnoreCase(optString(u, "login")) || login.trim().equalsIgnoreCase(optString(u, "email")))) {
                return message("Enviamos as instruções para criar uma nova senha para " + optString(u, "email") + ".");
            }
        }
        throw new Refusal("2", "Login ou e-mail não encontrado.");
    }

    private int userOf(JsonObject body) throws Refusal {
        Integer user = sessions.get(optString(body, "token"));
        if (user == null) {
            throw new Refusal("999", "Sessão expirada.");
        }
        return user;
    }

    // ---- classes, students, permissions

    private Set<String> classIdsOf(int user) {
        Set<String> ids = new LinkedHashSet<>();
        JsonArray own = users.get(user).getAsJsonArray("turmas");
        if (own != null) {
            for (JsonElement e : own) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    private boolean teaches(int user, String studentId) {
        JsonObject s = students.get(studentId);
        return s != null && classIdsOf(user).contains(optString(s, "idTurma"));
    }

    private JsonObject classesOf(int user) {
        JsonArray array = new JsonArray();
        for (String id : classIdsOf(user)) {
            JsonObject c = classes.get(id);
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("nome", optString(c, "nome"));
            item.addProperty("serie", optString(c, "serie"));
            item.addProperty("imagemUrl", "");
            for (JsonElement flag : c.getAsJsonArray("aceita")) {
                item.addProperty("aceita" + flag.getAsString(), "S");
            }
            array.add(item);
        }
        return list("turmas", array);
    }

    private JsonObject studentsOf(int user, String classId) throws Refusal {
        if (!isEmpty(classId) && !classIdsOf(user).contains(classId)) {
            throw new Refusal("1", "Turma não encontrada.");
        }
        JsonArray array = new JsonArray();
        for (JsonObject s : students.values()) {
            String studentClass = optString(s, "idTurma");
            if (isEmpty(classId) ? classIdsOf(user).contains(studentClass) : classId.equals(studentClass)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", optString(s, "id"));
                item.addProperty("nome", optString(s, "nome"));
                item.addProperty("idTurma", studentClass);
                item.addProperty("sexo", optString(s, "sexo"));
                item.addProperty("urlPublica", "");
                FeedItem last = lastItemOf(optString(s, "id"));
                if (last != null) {
                    item.addProperty("dataUltimaAtividade", last.dateSent.substring(8, 10) + "/" + last.dateSent.substring(5, 7) + "/" + last.dateSent.substring(0, 4));
                    item.addProperty("msgUltimaAtividade", isEmpty(last.summary) ? last.body : last.summary);
                    item.addProperty("tipoicaUltimaAtividade", String.valueOf(last.type));
                }
                array.add(item);
            }
        }
        return list("alunos", array);
    }

    private JsonObject permissions(int user) {
        JsonObject u = users.get(user);
        JsonObject answer = new JsonObject();
        for (String flag : new String[]{"permitidoConversa", "permitidoCriarConversaAluno", "permitidoCriarConversaUsuario"}) {
            answer.addProperty(flag, u.has(flag) && u.get(flag).getAsBoolean() ? "S" : "N");
        }
        return answer;
    }

    // ---- timeline and posts

    private void addFeedItem(int type, int sender, String studentId, String summary, String body, String dateSent, String imageUrl) {
        FeedItem item = new FeedItem();
        item.seq = feed.size() + 1;
        item.type = type;
        item.senderId = sender;
        item.studentId = studentId;
        item.summary = summary;
        item.body = body;
        item.dateSent = dateSent;
        item.imageUrl = imageUrl;
        feed.add(item);
    }

    private FeedItem lastItemOf(String studentId) {
        for (int i = feed.size() - 1; i >= 0; i--) {
            if (feed.get(i).studentId.equals(studentId)) {
                return feed.get(i);
            }
        }
        return null;
    }

    /** Type 0 is the newest page; type 2 the page older than the cursor in "date" (an item's "data"). */
    private JsonObject timeline(int user, JsonObject body) {
        Set<String> types = stringSet(body, "type_activity");
        Set<String> classFilter = stringSet(body, "type_class_filter");
        if (classFilter != null) {
            // The app sends an empty class id for all classes.
            classFilter.remove("");
        }
        Set<String> studentFilter = stringSet(body, "type_student_filter");
        int before = Integer.MAX_VALUE;
        if (optInt(body, "type", 0) == 2 && !isEmpty(optString(body, "date"))) {
            before = Integer.parseInt(optString(body, "date"));
        }
        JsonArray array = new JsonArray();
        for (int i = feed.size() - 1; i >= 0 && array.size() < TIMELINE_PAGE; i--) {
            FeedItem f = feed.get(i);
            JsonObject s = students.get(f.studentId);
            if (f.seq >= before || !teaches(user, f.studentId)
                    || (types != null && !types.isEmpty() && !types.contains(String.valueOf(f.type)))
                    || (studentFilter != null && !studentFilter.isEmpty() && !studentFilter.contains(f.studentId))
                    || ((studentFilter == null || studentFilter.isEmpty()) && classFilter != null && !classFilter.isEmpty()
                    && !classFilter.contains(optString(s, "idTurma")))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("idMensagem", String.valueOf(f.seq));
            item.addProperty("nomeDestinatario", optString(s, "nome"));
            item.addProperty("idAluno", f.studentId);
            item.addProperty("sumario", f.summary);
            item.addProperty("corpoMensagem", f.body);
            item.addProperty("data", String.format(Locale.ROOT, "%09d", f.seq));
            item.addProperty("dataEnvio", f.dateSent);
            item.addProperty("tipoAtividade", f.type);
            item.addProperty("nomeRemetente", optString(users.get(f.senderId), "nome"));
            item.addProperty("statusPost", "1");
            item.addProperty("openImagemUrl", "");
            item.addProperty("imagemUrl", f.imageUrl == null ? "" : f.imageUrl);
            array.add(item);
        }
        JsonObject answer = list("feedTimeline", array);
        answer.addProperty("status", "0");
        return answer;
    }

    private JsonObject post(int user, JsonObject body) throws Refusal {
        JsonArray receivers = body.has("destinatario") && body.get("destinatario").isJsonArray() ? body.getAsJsonArray("destinatario") : null;
        String dateSent = optString(body, "TimestampEnvio");
        if (receivers == null || receivers.size() == 0 || isEmpty(dateSent) || !body.has("tipoAtividade")) {
            throw new Refusal("2", "Postagem incompleta.");
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement r : receivers) {
            String id = optString(r.getAsJsonObject(), "idAluno");
            if (!teaches(user, id)) {
                throw new Refusal("1", "Aluno não pertence às suas turmas.");
            }
            ids.add(id);
        }
        int type = body.get("tipoAtividade").getAsInt();
        String details = isEmpty(optString(body, "corpoMensagem")) ? describe(body) : optString(body, "corpoMensagem");
        for (String id : ids) {
            addFeedItem(type, user, id, optString(body, "sumario"), details, dateSent, optString(body, "imagemURL"));
        }
        return message("Postagem enviada.");
    }

    /** A line about the record's own part, for the posts that carry no text. */
    private String describe(JsonObject body) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{"alimento", "fisiologica", "sono", "chamada", "chegada", "saida", "banho", "banhoSol"}) {
            if (body.has(part) && body.get(part).isJsonObject()) {
                JsonObject p = body.getAsJsonObject(part);
                if ("alimento".equals(part)) {
                    text.append(nameOfFood(optString(p, "idAlimento"))).append(" (aceitação ").append(optString(p, "qtdAlimentacao")).append(")");
                } else if ("fisiologica".equals(part)) {
                    text.append("S".equals(optString(p, "xixi")) ? "Xixi " : "").append("S".equals(optString(p, "coco")) ? "Cocô " : "")
                            .append(optInt(p, "numeroVezes", 0) > 1 ? optInt(p, "numeroVezes", 0) + " vezes no turno " + optString(p, "turno") : time(optString(p, "dataHoraFisiologia")));
                } else if ("sono".equals(part)) {
                    text.append(p.has("duracaoMinutos") ? "Dormiu " + optString(p, "duracaoMinutos") + " minutos"
                            : "Dormiu das " + time(optString(p, "dataHoraInicio")) + " às " + time(optString(p, "dataHoraFim")));
                } else if ("chamada".equals(part)) {
                    text.append("Ausente no período ").append(optString(p, "idHorario"));
                } else if ("banhoSol".equals(part)) {
                    text.append("Das ").append(time(optString(p, "horaInicio"))).append(" às ").append(time(optString(p, "horaTermino")));
                } else {
                    text.append("Às ").append(time(optString(p, "hora")));
                }
            }
        }
        return text.toString().trim();
    }

    private String nameOfFood(String id) {
        for (JsonElement e : data.getAsJsonArray("alimentos")) {
            if (optString(e.getAsJsonObject(), "idAlimento").equals(id)) {
                return optString(e.getAsJsonObject(), "nome");
            }
        }
        return "";
    }

    private static String time(String dateTime) {
        return dateTime != null && dateTime.length() >= 16 ? dateTime.substring(11, 16) : "";
    }

    // ---- conversations

    private JsonObject syncConversations(int user, String timestamp) {
        long since = isEmpty(timestamp) ? -1 : Long.parseLong(timestamp);
        JsonArray array = new JsonArray();
        for (Conversation c : conversations.values()) {
            boolean member = c.members.contains(user);
            if (c.version > since && (member || (since >= 0 && c.removed.contains(user)))) {
                array.add(conversationJSON(c, user));
            }
        }
        JsonObject answer = list("conversas", array);
        answer.addProperty("timestamp", String.valueOf(version));
        return answer;
    }

    private JsonObject conversationJSON(Conversation c, int user) {
        JsonObject item = new JsonObject();
        JsonObject student = c.studentId == null ? null : students.get(c.studentId);
        item.addProperty("id", c.id);
        item.addProperty("nome", c.name);
        item.addProperty("nome_complementar", student == null ? "" : optString(classes.get(optString(student, "idTurma")), "nome"));
        item.addProperty("criador", optString(users.get(c.creatorId), "nome"));
        item.addProperty("idCriador", c.creatorId);
        item.addProperty("ativo", c.members.contains(user) ? "S" : "N");
        item.addProperty("usuarioPodeInativar", "N");
        item.addProperty("usuarioPodeAprovarMensagens", "N");
        item.addProperty("openFotoRepresentativa", "");
        item.addProperty("identificador", c.studentId == null ? 0 : Integer.parseInt(c.studentId));
        item.addProperty("tipoConversa", c.type);
        int unread = 0;
        Integer read = lastRead.get(user + ":" + c.id);
        for (Message m : messages) {
            if (m.conversationId == c.id && m.senderId != user && (read == null || m.id > read)) {
                unread++;
            }
        }
        item.addProperty("totalMensagensNaoLidas", unread);
        item.addProperty("totalMensagensAguardandoAprovacao", 0);
        item.addProperty("dataUltimaAtividade", c.lastActivity);
        if (student != null) {
            List<String> family = new ArrayList<>();
            for (JsonElement id : student.getAsJsonArray("responsaveis")) {
                family.add(optString(users.get(id.getAsInt()), "nome"));
            }
            item.addProperty("dadosComplementares", "Responsáveis: " + String.join(", ", family));
        }
        return item;
    }

    private JsonObject myStudents(int user, String name) {
        JsonArray array = new JsonArray();
        for (JsonObject s : students.values()) {
            if (teaches(user, optString(s, "id")) && (isEmpty(name) || contains(optString(s, "nome"), name))) {
                JsonObject item = new JsonObject();
                item.addProperty("idAluno", optString(s, "id"));
                item.addProperty("nomeCompletoAluno", optString(s, "nome"));
                item.addProperty("openUrlFotoAluno", "");
                item.addProperty("sexo", optString(s, "sexo"));
                item.addProperty("serie", optString(classes.get(optString(s, "idTurma")), "serie"));
                item.addProperty("unidade", optString(s, "unidade"));
                array.add(item);
            }
        }
        return list("alunos", array);
    }

    private void touch(Conversation c) {
        c.version = ++version;
        c.lastActivity = now();
    }

    private JsonObject createConversation(int user, JsonObject body) throws Refusal {
        JsonObject u = users.get(user);
        int type = optInt(body, "tipoConversa", 0);
        Conversation c;
        if (type == 1) {
            String studentId = optString(body, "idAluno");
            if (!teaches(user, studentId) || !u.get("permitidoConversa").getAsBoolean()) {
                throw new Refusal("1", "Sem permissão para conversar sobre este aluno.");
            }
            c = null;
            for (Conversation existing : conversations.values()) {
                if (existing.type == 1 && studentId.equals(existing.studentId) && existing.members.contains(user)) {
                    c = existing;
                }
            }
            if (c == null) {
                c = newConversation(1, optString(students.get(studentId), "nome"), user);
                c.studentId = studentId;
                for (JsonElement id : students.get(studentId).getAsJsonArray("responsaveis")) {
                    c.members.add(id.getAsInt());
                }
            }
        } else if (type == 6) {
            if (!u.get("permitidoCriarConversaUsuario").getAsBoolean()) {
                throw new Refusal("1", "Sem permissão para criar conversas.");
            }
            if (isEmpty(optString(body, "nome"))) {
                throw new Refusal("2", "Informe o título da conversa.");
            }
            c = newConversation(6, optString(body, "nome"), user);
            if (body.has("participantes") && body.get("participantes").isJsonArray()) {
                for (JsonElement id : body.getAsJsonArray("participantes")) {
                    if (users.containsKey(id.getAsInt())) {
                        c.members.add(id.getAsInt());
                    }
                }
            }
        } else {
            throw new Refusal("2", "Tipo de conversa inválido.");
        }
        JsonArray array = new JsonArray();
        array.add(conversationJSON(c, user));
        return list("conversas", array);
    }

    private Conversation newConversation(int type, String name, int creator) {
        Conversation c = new Conversation();
        c.id = conversations.size() + 1;
        c.type = type;
        c.name = name;
        c.creatorId = creator;
        c.members.add(creator);
        touch(c);
        conversations.put(c.id, c);
        return c;
    }

    private Conversation conversationOf(int user, JsonObject body) throws Refusal {
        Conversation c = conversations.get(optInt(body, "idConversa", -1));
        if (c == null || !c.members.contains(user)) {
            throw new Refusal("5", "Conversa não encontrada.");
        }
        return c;
    }

    private JsonObject renameConversation(int user, JsonObject body) throws Refusal {
        Conversation c = conversationOf(user, body);
        if (c.type != 6 || isEmpty(optString(body, "nome"))) {
            throw new Refusal("2", "Não é possível renomear esta conversa.");
        }
        c.name = optString(body, "nome");
        touch(c);
        JsonArray array = new JsonArray();
        array.add(conversationJSON(c, user));
        return list("conversas", array);
    }

    private JsonObject searchUsers(int user, String name) {
        JsonArray array = new JsonArray();
        if (!isEmpty(name)) {
            for (Map.Entry<Integer, JsonObject> e : users.entrySet()) {
                if (e.getKey() != user && contains(optString(e.getValue(), "nome"), name)) {
                    array.add(memberJSON(e.getKey()));
                }
            }
        }
        return list("possiveisParticipantes", array);
    }

    private JsonObject memberJSON(int id) {
        JsonObject item = new JsonObject();
        item.addProperty("idParticipante", id);
        item.addProperty("nome", optString(users.get(id), "nome"));
        item.addProperty("email", optString(users.get(id), "email"));
        item.addProperty("openFoto", "");
        return item;
    }

    private JsonObject membersOf(Conversation c) {
        JsonArray array = new JsonArray();
        for (int id : c.members) {
            array.add(memberJSON(id));
        }
        return list("participantes", array);
    }

    private JsonObject changeMember(int user, JsonObject body, boolean add) throws Refusal {
        Conversation c = conversationOf(user, body);
        int member = optInt(body, "idParticipante", -1);
        if (c.type != 6 || !users.containsKey(member)) {
            throw new Refusal("2", "Participante inválido.");
        }
        if (add) {
            c.members.add(member);
            c.removed.remove(member);
        } else if (c.members.remove(member)) {
            c.removed.add(member);
        }
        touch(c);
        return membersOf(c);
    }

    // ---- messages

    private JsonObject readMessages(int user, JsonObject body) throws Refusal {
        Conversation c = conversationOf(user, body);
        int paging = optInt(body, "tipoPaginacao", 0);
        String timestamp = optString(body, "timestamp");
        int length = optInt(body, "quantidade", 20);
        List<Message> found = new ArrayList<>();
        for (Message m : messages) {
            if (m.conversationId == c.id && (paging == 0 || isEmpty(timestamp)
                    || (paging == 1 ? m.date.compareTo(timestamp) > 0 : m.date.compareTo(timestamp) < 0))) {
                found.add(m);
            }
        }
        if (paging != 1 && found.size() > length) {
            found = found.subList(found.size() - length, found.size());
        }
        JsonArray array = new JsonArray();
        for (Message m : found) {
            array.add(messageJSON(m, user));
            Integer read = lastRead.get(user + ":" + c.id);
            if (read == null || m.id > read) {
                lastRead.put(user + ":" + c.id, m.id);
            }
        }
        return list("mensagens", array);
    }

    private JsonObject sendMessage(int user, JsonObject body) throws Refusal {
        Conversation c = conversationOf(user, body);
        String text = optString(body, "mensagem");
        if (isEmpty(text) || text.trim().isEmpty()) {
            throw new Refusal("2", "Mensagem vazia.");
        }
        String date = now();
        if (date.compareTo(lastMessageDate) <= 0) {
            date = new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(parse(lastMessageDate).getTime() + 1000);
        }
        Message m = addMessage(c, user, text, date);
        JsonArray array = new JsonArray();
        array.add(messageJSON(m, user));
        return list("mensagens", array);
    }

    /** A message read by its sender, the latest activity of its conversation. */
    private Message addMessage(Conversation c, int sender, String text, String date) {
        Message m = new Message();
        m.id = messages.size() + 1;
        m.conversationId = c.id;
        m.senderId = sender;
        m.body = text;
        m.date = date;
        if (date.compareTo(lastMessageDate) > 0) {
            lastMessageDate = date;
        }
        messages.add(m);
        lastRead.put(sender + ":" + c.id, m.id);
        touch(c);
        c.lastActivity = m.date;
        return m;
    }

    private JsonObject messageJSON(Message m, int user) {
        JsonObject item = new JsonObject();
        item.addProperty("idMensagem", m.id);
        item.addProperty("idConversa", m.conversationId);
        item.addProperty("corpo", m.body);
        item.addProperty("enviadaPeloUsuarioAutenticado", m.senderId == user ? "S" : "N");
        item.addProperty("idUsuarioRemetente", m.senderId);
        item.addProperty("nomeRemetente", optString(users.get(m.senderId), "nome"));
        item.addProperty("openUrlFoto", "");
        item.addProperty("status", 1);
        item.addProperty("statusMensagemString", "Enviada");
        item.addProperty("mensagemSistema", "N");
        item.addProperty("data", m.date);
        item.addProperty("dataEnvio", m.date);
        return item;
    }

    // ---- helpers

    private static JsonObject message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("mensagemRetorno", text);
        return answer;
    }

    private static JsonObject list(String key, JsonArray array) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.add(key, array);
        return answer;
    }

    private static String optString(JsonObject json, String key) {
        if (json == null || !json.has(key) || json.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = json.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int optInt(JsonObject json, String key, int fallback) {
        try {
            String value = optString(json, key);
            return isEmpty(value) ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Set<String> stringSet(JsonObject json, String key) {
        if (!json.has(key) || !json.get(key).isJsonArray()) {
            return null;
        }
        Set<String> values = new LinkedHashSet<>();
        for (JsonElement e : json.getAsJsonArray(key)) {
            values.add(e.getAsString());
        }
        return values;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }

    private static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(new Date());
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).parse(date);
        } catch (java.text.ParseException e) {
            return new Date();
        }
    }
}
