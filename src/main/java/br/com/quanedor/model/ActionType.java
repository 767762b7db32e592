/*
 * Builds a fixed catalogue of activity types, each pairing an integer id with its label string,
 * icons and colours for the list, log and action bar, plus three flags that decide where the type
 * appears. The catalogue is created once, on the first call to getInstance, and that same list is
 * shared by every static query after it. getTypeActivity resolves an id to its entry and falls
 * back to the communication entry for any id it cannot find. The remaining static methods copy the
 * shared list and filter it by the flags, keeping the order in which init added the entries.
 */
package br.com.quanedor.model;

import br.com.quanedor.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Centraliza os tipos de atividade
 */
public class ActionType {
    /**
     * Marks an int parameter as one of the ACT_ID_* values below; with SOURCE retention it exists
     * only for the compiler and tools and is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActivityId {}
    /**
     * These ids are what getTypeActivity compares against getId; not every constant has an entry
     * in init.
     */
    public static final int ACT_ID_ALIMENTACAO = 1;
    public static final int ACT_ID_BANHEIRO = 2;
    public static final int ACT_ID_FOTO = 3;
    public static final int ACT_ID_SONO = 4;
    public static final int ACT_ID_COMUNICADO = 5;
    public static final int ACT_ID_CHAT = 6;
    public static final int ACT_ID_MEDICACAO = 7;
    public static final int ACT_ID_EVENTO = 8;
    public static final int ACT_ID_BRINCADEIRAS = 9;
    public static final int ACT_ID_EVENTO_ALTERADO = 14;
    public static final int ACT_ID_EVENTO_EXCLUIDO = 15;
    public static final int ACT_ID_LEMBRETE = 13;
    public static final int ACT_ID_PRESENCA = 11;
    public static final int ACT_ID_AUSENCIA = 12;
    public static final int ACT_ID_NOTICIA = 18;
    public static final int ACT_ID_OCORRENCIA = 19;
    public static final int ACT_ID_PORTFOLIO = 20;
    public static final int ACT_ID_ENTRADA = 21;
    public static final int ACT_ID_SAIDA = 22;
    public static final int ACT_ID_REL_DIARIO = 16;
    public static final int ACT_ID_REL_DIARIO_MASC = 17;
    public static final int ACT_ID_BANHO = 23;
    public static final int ACT_ID_BANHO_SOL = 24;
    public static final int ACT_ID_DEVER_CASA = 25;
    public static final int ACT_ID_MATERIA_LECIONADA = 35;

    /**
     * All int fields except id hold Android resource ids from R; a value of 0 is passed where an
     * entry has no such resource.
     */
    private int id, nameRes;
    private int colorPendentRes;

    /**
     * Colour used for the pending state when it has failed, next to colorPendentRes for the plain
     * pending state.
     */
    private int colorPendentErrorRes;
    /**
     * Action bar icons in normal and selected state; for some entries the selected icon is 0 or is
     * the same drawable as the normal one.
     */
    private int imageActionBarRes;
    private int imageActionBarSelectedRes;

    private int imageLogRes;
    private int colorLogRes;
    private int imageRes;
    /**
     * Flags read by the filters: hasPostFragment by getActivitiesWithFragment and
     * getActivitiesActionBar, isComunicationFragment by getActivitiesWithComunicationFrag,
     * mustShowInActionBar only together with hasPostFragment.
     */
    private boolean hasPostFragment;
    private boolean isComunicationFragment;
    private boolean mustShowInActionBar;
    /**
     * Lazily built catalogue; stays null until the first getInstance call and is then reused for
     * the life of the class.
     */
    private static List<ActionType> mInstance = null;

    /**
     * Returns the shared list itself, not a copy, so any change made to it or to its entries is
     * seen by every later lookup.
     */
    public static List<ActionType> getInstance() {
        if (mInstance == null) {
            mInstance = init();
        }

        return mInstance;
    }

    /**
     * Insertion order here is the order of every list the filters return, so moving a line changes
     * the order in which types are listed.
     */
    private static List<ActionType> init() {
        List<ActionType> actionTypes = new ArrayList<>();
        // Constructor arguments in order: id, name, list image, log image, log colour, pending
        // colour, pending error colour, action bar image, action bar selected image,
        // hasPostFragment, isComunicationFragment, mustShowInActionBar.
        actionTypes.add(new ActionType(ACT_ID_ALIMENTACAO, R.string.action_food, R.drawable.icone_lista_alimentacao, R.drawable.icone_log_alimentacao, R.color.color_alimentation, R.color.color_alimentation_pendente, R.color.color_alimentation_pendente_error, R.drawable.icone_topo_alimentacao, R.drawable.icone_topo_alimentacao_selecionado, true, false, true));
        actionTypes.add(new ActionType(ACT_ID_BANHEIRO, R.string.action_bath, R.drawable.icone_lista_banheiro, R.drawable.icone_log_banheiro, R.color.color_physiology, R.color.color_physiology_pendente, R.color.color_physiology_pendente_error, R.drawable.icone_topo_banheiro, R.drawable.icone_topo_banheiro_selecionado, true, false, true));
        actionTypes.add(new ActionType(ACT_ID_FOTO, R.string.action_photo, R.drawable.icone_lista_foto, R.drawable.icone_log_foto, R.color.color_photo, R.color.color_photo_pendente, R.color.color_photo_pendente_error, R.drawable.icone_topo_foto, R.drawable.icone_topo_foto_selecionado, true, false, true));
        actionTypes.add(new ActionType(ACT_ID_SONO, R.string.action_sleep, R.drawable.icone_lista_soneca, R.drawable.icone_log_soneca, R.color.color_sleeping, R.color.color_sleeping_pendente, R.color.color_sleeping_pendente_error, R.drawable.icone_topo_soneca, R.drawable.icone_topo_soneca_selecionado, true, false, true));
        actionTypes.add(new ActionType(ACT_ID_COMUNICADO, R.string.action_communication, R.drawable.icone_lista_comunicado, R.drawable.icone_log_comunicado, R.color.color_comunication, R.color.color_comunication_pendente, R.color.color_comunication_pendente_error, R.drawable.icone_topo_comunicado, R.drawable.icone_topo_comunicado_selecionado, true, true, true));
        // Has a post fragment and a communication fragment, but mustShowInActionBar is false, so
        // getActivitiesActionBar leaves it out.
        actionTypes.add(new ActionType(ACT_ID_OCORRENCIA, R.string.action_occurrence, R.drawable.icone_ocorrencia, R.drawable.icone_ocorrencia, R.color.color_ocorrencia, R.color.color_ocorrencia_pendente, R.color.color_ocorrencia_pendente_error, R.drawable.icone_ocorrencia, 0, true, true, false));
        actionTypes.add(new ActionType(ACT_ID_AUSENCIA, R.string.action_absence, R.drawable.icone_lista_chamada_ausente, R.drawable.icone_log_chamada_ausente, R.color.color_ausencia, R.color.color_ausencia_pendente, R.color.color_ausencia_pendente_error, R.drawable.icone_log_chamada_ausente, R.drawable.icone_log_chamada_ausente, true, false, true));
        actionTypes.add(new ActionType(ACT_ID_BANHO, R.string.action_wash, R.drawable.icone_banho, R.drawable.icone_banho, R.color.color_banho, R.color.color_banho_pendente, R.color.color_banho_pendente_error, R.drawable.icone_banho, R.drawable.icone_banho_selecionado, true, false, true));
        actionTypes.add(new ActionType(ACT_ID_BANHO_SOL, R.string.action_sum_bath, R.drawable.icone_banho_de_sol, R.drawable.icone_banho_de_sol, R.color.color_banho_sol, R.color.color_banho_sol_pendente, R.color.color_banho_sol_pendente_error, R.drawable.icone_banho_de_sol, R.drawable.icone_banho_de_sol_selecionado, true, false, true));
        // List image is 0, and all three flags are false, so this entry is reached only through
        // getTypeActivity or getAllActivities.
        actionTypes.add(new ActionType(ACT_ID_BRINCADEIRAS, R.string.action_play, 0, R.drawable.icone_log_brincadeiras, R.color.color_brincadeiras, R.color.color_brincadeiras_pendente, R.color.color_brincadeiras_pendente_error, R.drawable.icone_topo_brincadeiras, R.drawable.icone_topo_brincadeiras_selecionado, false, false, false));
        actionTypes.add(new ActionType(ACT_ID_ENTRADA, R.string.action_entry, R.drawable.icone_chegada, R.drawable.icone_chegada, R.color.color_chegada, R.color.color_chegada_pendente, R.color.color_chegada_pendente_error, R.drawable.icone_chegada, R.drawable.icone_chegada, true, false, true));
        actionTypes.add(new ActionType(ACT_ID_EVENTO, R.string.action_event, 0, R.drawable.icone_log_evento, R.color.color_evento, R.color.color_evento_pendente, R.color.color_evento_pendente_error, R.drawable.icone_topo_evento, R.drawable.icone_topo_evento_selecionado, false, false, false));
        actionTypes.add(new ActionType(ACT_ID_EVENTO_ALTERADO, R.string.action_updated_event, 0, R.drawable.icone_log_evento, R.color.color_evento, R.color.color_evento_pendente, R.color.color_evento_pendente_error, R.drawable.icone_topo_evento, R.drawable.icone_topo_evento_selecionado, false, false, false));
        actionTypes.add(new ActionType(ACT_ID_EVENTO_EXCLUIDO, R.string.action_removed_event, 0, R.drawable.icone_log_evento, R.color.color_evento, R.color.color_evento_pendente, R.color.color_evento_pendente_error, R.drawable.icone_topo_evento, R.drawable.icone_topo_evento_selecionado, false, false, false));
        actionTypes.add(new ActionType(ACT_ID_LEMBRETE, R.string.action_reminder, R.drawable.icone_lista_comunicado, R.drawable.icone_log_comunicado, R.color.color_comunication, R.color.color_comunication_pendente, R.color.color_comunication_pendente_error, R.drawable.icone_topo_comunicado, R.drawable.icone_topo_comunicado_selecionado, false, false, false));
        actionTypes.add(new ActionType(ACT_ID_MEDICACAO, R.string.action_medication, R.drawable.icone_lista_medicacao, R.drawable.icone_log_medicacao, R.color.color_medication, R.color.color_medication_pendente, R.color.color_medication_pendente_error, R.drawable.icone_topo_medicacao, R.drawable.icone_topo_medicacao_selecionado, false, false, false));
        actionTypes.add(new ActionType(ACT_ID_NOTICIA, R.string.action_news, R.drawable.icone_noticia, R.drawable.icone_noticia, R.color.color_noticia, R.color.color_noticia_pendente, R.color.color_noticia_pendente_error, R.drawable.icone_noticia, 0, false, false, false));
        // mustShowInActionBar is true but hasPostFragment is false, and getActivitiesActionBar
        // needs both, so this entry never shows there.
        actionTypes.add(new ActionType(ACT_ID_PRESENCA, R.string.action_presence, R.drawable.icone_lista_chamada_presente, R.drawable.icone_log_chamada_presente, R.color.color_presenca, R.color.color_presenca_pendente, R.color.color_presenca_pendente_error, R.drawable.icone_log_chamada_presente, R.drawable.icone_log_chamada_presente, false, false, true));
        actionTypes.add(new ActionType(ACT_ID_PORTFOLIO, R.string.action_portfolio, R.drawable.icone_portfolio, R.drawable.icone_portfolio, R.color.color_portfolio, R.color.color_portfolio_pendente, R.color.color_portfolio_pendente_error, R.drawable.icone_portfolio, 0, true, true, false));
        actionTypes.add(new ActionType(ACT_ID_SAIDA, R.string.action_departure, R.drawable.icone_saida, R.drawable.icone_saida, R.color.color_saida, R.color.color_saida_pendente, R.color.color_saida_pendente_error, R.drawable.icone_saida, 0, true, false, true));
        actionTypes.add(new ActionType(ACT_ID_CHAT, R.string.action_chat, R.drawable.icone_lista_chat, R.drawable.icone_log_chat, R.color.color_chat_log, R.color.color_chat_log_pendente, R.color.color_chat_log_pendente_error, R.drawable.icone_topo_chat, R.drawable.icone_topo_chat_selecionado, true, true, true));

        actionTypes.add(new ActionType(ACT_ID_REL_DIARIO, R.string.action_daily_report, R.drawable.ic_relatorio, R.drawable.ic_relatorio, R.color.color_comunication, R.color.color_comunication_pendente, R.color.color_comunication_pendente_error, R.drawable.ic_relatorio, R.drawable.ic_relatorio, false, false, false));
        actionTypes.add(new ActionType(ACT_ID_REL_DIARIO_MASC, R.string.action_daily_report_male, R.drawable.ic_relatorio, R.drawable.ic_relatorio, R.color.color_comunication, R.color.color_comunication_pendente, R.color.color_comunication_pendente_error, R.drawable.ic_relatorio, R.drawable.ic_relatorio, false, false, false));
        return actionTypes;
    }

    /**
     * Private, so init is the only place instances are made; note the parameter order differs from
     * the field order.
     */
    private ActionType(int id, int name, int imageResource, int imageLogResource, int colorLog, int colorPendent, int colorPendentError, int imageActionBar, int imageActionBarSelected, boolean hasPostFragment, boolean isComunicationFragment, boolean mustShowInActionBar) {
        this.id = id;
        this.nameRes = name;
        this.colorPendentRes = colorPendent;
        this.colorPendentErrorRes = colorPendentError;
        this.imageActionBarRes = imageActionBar;
        this.imageActionBarSelectedRes = imageActionBarSelected;
        this.imageLogRes = imageLogResource;
        this.colorLogRes = colorLog;
        this.imageRes = imageResource;
        this.hasPostFragment = hasPostFragment;
        this.isComunicationFragment = isComunicationFragment;
        this.mustShowInActionBar = mustShowInActionBar;
    }

    public int getId() {
        return id;
    }

    /**
     * Setters change the shared instance in place, so a change made through one caller affects
     * every later lookup of the same type.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageLogRes() {
        return imageLogRes;
    }

    public void setImageLogRes(int imageLogRes) {
        this.imageLogRes = imageLogRes;
    }

    public int getColorLogRes() {
        return colorLogRes;
    }

    public void setColorLogRes(int colorLogRes) {
        this.colorLogRes = colorLogRes;
    }

    public int getColorPendentRes() {
        return colorPendentRes;
    }

    public void setColorPendentRes(int colorPendentRes) {
        this.colorPendentRes = colorPendentRes;
    }

    public int getColorPendentErrorRes() {
        return colorPendentErrorRes;
    }

    public void setColorPendentErrorRes(int colorPendentErrorRes) {
        this.colorPendentErrorRes = colorPendentErrorRes;
    }

    public int getImageActionBarRes() {
        return imageActionBarRes;
    }

    public void setImageActionBarRes(int imageActionBarRes) {
        this.imageActionBarRes = imageActionBarRes;
    }

    public int getImageActionBarSelectedRes() {
        return imageActionBarSelectedRes;
    }

    public void setImageActionBarSelectedRes(int imageActionBarSelectedRes) {
        this.imageActionBarSelectedRes = imageActionBarSelectedRes;
    }

    public boolean getHasPostFragment() {
        return hasPostFragment;
    }

    public void setHasPostFragment(boolean hasPostFragment) {
        this.hasPostFragment = hasPostFragment;
    }

    public boolean getMustShowInActionBar() {
        return this.mustShowInActionBar;
    }

    public void setMustShowInActionBar(boolean mustShowInActionBar) {
        this.mustShowInActionBar = mustShowInActionBar;
    }

    public boolean isComunicationFragment() {
        return isComunicationFragment;
    }

    public void setComunicationFragment(boolean comunicationFragment) {
        isComunicationFragment = comunicationFragment;
    }

    /**
     * Linear scan of the catalogue for the first entry whose id matches. An id with no entry, such
     * as ACT_ID_DEVER_CASA (25), yields the ACT_ID_COMUNICADO entry instead, so the result is
     * never null. The recursive call ends after one step because that id has an entry in init.
     */
    public static ActionType getTypeActivity(@ActivityId int id) {
        ActionType typeFind = null;
        List<ActionType> lists = getInstance();
        for (ActionType type : lists) {
            if (type.getId() == id) {
                typeFind = type;
                break;
            }
        }

        // Fallback step: any unknown id resolves to the communication type.
        if (typeFind == null) {
            typeFind = getTypeActivity(ACT_ID_COMUNICADO);
        }

        return typeFind;
    }

    /**
     * New list holding the same ActionType objects; adding to or removing from it leaves the
     * catalogue intact, but setters on its elements do not.
     */
    public static List<ActionType> getAllActivities() {
        List<ActionType> actions = new ArrayList<ActionType>();
        for (ActionType a : getInstance()) {
            actions.add(a);
        }
        return actions;
    }

    /**
     * Keeps entries whose hasPostFragment is true, in catalogue order.
     */
    public static List<ActionType> getActivitiesWithFragment() {
        List<ActionType> actions = getAllActivities();
        List<ActionType> actionsWithFrag = new ArrayList<ActionType>();
        for (ActionType a : actions) {
            if (a.getHasPostFragment()) {
                actionsWithFrag.add(a);
            }
        }
        return actionsWithFrag;
    }

    /**
     * Requires both flags; for example the occurrence entry (true, false) and the presence entry
     * (false, true) are both dropped, while food (true, true) is kept.
     */
    public static List<ActionType> getActivitiesActionBar() {
        List<ActionType> actions = getAllActivities();
        List<ActionType> actionsWithFrag = new ArrayList<ActionType>();
        for (ActionType a : actions) {
            if (a.getHasPostFragment() && a.getMustShowInActionBar()) {
                actionsWithFrag.add(a);
            }
        }
        return actionsWithFrag;
    }

    /**
     * Reads the field directly rather than through the getter; with the entries from init this
     * yields communication, occurrence, portfolio and chat, in that order.
     */
    public static List<ActionType> getActivitiesWithComunicationFrag() {
        List<ActionType> actions = getAllActivities();
        List<ActionType> actionsWithFrag = new ArrayList<ActionType>();
        for (ActionType a : actions) {
            if (a.isComunicationFragment) {
                actionsWithFrag.add(a);
            }
        }
        return actionsWithFrag;
    }
}
