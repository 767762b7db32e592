/*
 * Maps each kind of activity to its string id, its display name and the Android resources used to
 * draw it. These are a list icon, a log icon, a log color, and normal and selected action-bar
 * icons, plus a flag for whether the activity has a post fragment. The nested enum holds this
 * data. The static helpers look up an entry by id, or return the entries in declaration order,
 * either all of them or only those whose flag is set.
 */
package br.com.quanedor.model;

import br.com.quanedor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *Category to define the type of activity that has happened
 * 
 *          <p> 1 - Feeding</p> 
 *          <p> 2 - Restroom</p> 
 *          <p> 3 - Photo</p> 
 *          <p> 4 - Sleep</p> 
 *          <p> 5 - Announcement</p> 
 *          <p> 6 - Chat</p> 
 *          <p> 7 - Medication</p> 
 *          <p> 8 - Event</p>
 *          <p> 9 - Playtime</p>
 *          <p> 11 - Presence</p> 
 *          <p> 12 - Absence</p>
 *          <p> 13 - Reminder</p>
 *          <p> 14 - Event changed</p>
 *          <p> 18 - News</p>
 */
public class TypeActivity {
	
	/**
	 * The ids skip 10 and 15 to 17. Several entries share resources: LEMBRETE reuses the
	 * announcement icons and color, and EVENTO_ALTERADO reuses the event ones.
	 */
	public enum Activity {
		
		ALIMENTACAO("1", "Alimentação", R.drawable.icone_lista_alimentacao,
				R.drawable.icone_log_alimentacao, R.color.color_alimentation,
				R.drawable.icone_topo_alimentacao, R.drawable.icone_topo_alimentacao_selecionado, true), 
		BANHEIRO("2", "Banheiro", R.drawable.icone_lista_banheiro,
				R.drawable.icone_log_banheiro, R.color.color_physiology,
				R.drawable.icone_topo_banheiro, R.drawable.icone_topo_banheiro_selecionado, true), 
		FOTO("3", "Foto", R.drawable.icone_lista_foto,
				R.drawable.icone_log_foto, R.color.color_photo,
				R.drawable.icone_topo_foto, R.drawable.icone_topo_foto_selecionado, true),
		SONO("4", "Sono", R.drawable.icone_lista_soneca,
				R.drawable.icone_log_soneca,
				R.color.color_sleeping, R.drawable.icone_topo_soneca, R.drawable.icone_topo_soneca_selecionado, true),
		COMUNICADO("5", "Comunicado",
				R.drawable.icone_lista_comunicado,
				R.drawable.icone_log_comunicado,
				R.color.color_comunication, R.drawable.icone_topo_comunicado, R.drawable.icone_topo_comunicado_selecionado, true),
		CHAT("6", "Chat", R.drawable.icone_lista_chat,
				R.drawable.icone_log_chat, R.color.color_chat_log, R.drawable.icone_topo_chat, R.drawable.icone_topo_chat_selecionado, true),
		MEDICACAO("7", "Medicação",
				R.drawable.icone_lista_medicacao,
				R.drawable.icone_log_medicacao,
				R.color.color_medication, R.drawable.icone_topo_medicacao, R.drawable.icone_topo_medicacao_selecionado, false),
		/**
		 * A list icon of 0 means no resource, so imageResource returns 0 for EVENTO, BRINCADEIRAS
		 * and EVENTO_ALTERADO.
		 */
		EVENTO("8", "Evento", 0,
				R.drawable.icone_log_evento,
				R.color.color_evento, R.drawable.icone_topo_evento, R.drawable.icone_topo_evento_selecionado, false),
		BRINCADEIRAS("9", "Brincadeiras", 0,
				R.drawable.icone_log_brincadeiras,
				R.color.color_brincadeiras, R.drawable.icone_topo_brincadeiras,R.drawable.icone_topo_brincadeiras_selecionado, false),
		/**
		 * The attendance entries reuse their log icon for both action-bar states.
		 */
		PRESENCA("11", "Presença", R.drawable.icone_lista_chamada_presente,
				R.drawable.icone_log_chamada_presente, R.color.color_presenca, R.drawable.icone_log_chamada_presente, R.drawable.icone_log_chamada_presente,false),
		AUSENCIA("12", "Ausência", R.drawable.icone_lista_chamada_ausente,
				R.drawable.icone_log_chamada_ausente, R.color.color_ausencia, R.drawable.icone_log_chamada_ausente, R.drawable.icone_log_chamada_ausente, false),
		LEMBRETE("13", "Lembrete",
				R.drawable.icone_lista_comunicado,
				R.drawable.icone_log_comunicado,
				R.color.color_comunication, R.drawable.icone_topo_comunicado, R.drawable.icone_topo_comunicado_selecionado, false),
		EVENTO_ALTERADO("14", "Evento Alterado",0,
				R.drawable.icone_log_evento,
				R.color.color_evento,R.drawable.icone_topo_evento, R.drawable.icone_topo_evento_selecionado, false),
		/**
		 * NOTICIAS has no selected action-bar icon, so getImageActionBarSelected returns 0 for it.
		 */
		NOTICIAS("18", "Notícias",R.drawable.icone_noticia,	
				R.drawable.icone_noticia, R.color.color_noticia, R.drawable.icone_noticia, 0, false);

		private final String id;
		private final String name;
		private final int imageResource;
		private final int colorLog;
		private final int imageLogResource;
		private final int imageActionBar;
		private final int imageActionBarSelected;
		/**
		 * Only the first six entries, ids 1 to 6, set this flag, and getActivitiesWithFragment
		 * filters on it.
		 */
		private final boolean hasPostFragment;

		/**
		 * This is Enum constructor
		 * 
		 */
		Activity(String id, String name, int imageResource, int imageLogResource,
				int colorLog, int imageActionBar, int imageActionBarSelected, boolean hasPostFragment) { 
			// The arguments arrive in the constant order: id, name, list icon, log icon, log
			// color, action-bar icon, selected action-bar icon and post-fragment flag. The
			// assignments below use another order, but each one goes to its like-named field.
			this.imageActionBar = imageActionBar;
			this.imageActionBarSelected = imageActionBarSelected;
			this.imageLogResource = imageLogResource;
			this.colorLog = colorLog;
			this.imageResource = imageResource;
			this.id = id;
			this.name = name;
			this.hasPostFragment = hasPostFragment;
		}

		
		public int imageResource() {
			return imageResource;
		}

		public String getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
		
		public int getColorLog(){
			return colorLog;
		}
		
		public int getImageLogResource(){
			return imageLogResource;
		}
		
		/**
		 * @return the imageActionBar
		 */
		public int getImageActionBar() {
			return imageActionBar;
		}


		/**
		 * @return the imageActionBarSelected
		 */
		public int getImageActionBarSelected() {
			return imageActionBarSelected;
		}


		/**
		 * @return the hasPostFragment
		 */
		public boolean getPostFragment() {
			return hasPostFragment;
		}
	}
	
	/**
	 * This gets type activity from its id, falling back to COMUNICADO
	 * @param id : the activity id
	 * @return the matching activity
	 */
	public static Activity getTypeActivity(String id){
		// Unknown ids fall back to COMUNICADO. For example, "99" matches no entry and returns
		// COMUNICADO, while "11" passes over "1" and returns PRESENCA.
		Activity result = Activity.COMUNICADO;
		
		for (Activity activity : TypeActivity.Activity.values()) {
			// matches treats the argument as a regular expression that must cover the whole id, so
			// a plain number needs an exact match. A pattern such as "1." matches the first
			// two-character id, PRESENCA, and the first match in declaration order wins.
			if(activity.getId().matches(id)){
				result = activity;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * This gets all activities from application and puts them in
	 * an ArrayList
	 * @return all activities
	 */
	public static List<Activity> getAllActivities() {
		List<Activity> result = new ArrayList<Activity>();

		// Builds a new list on each call, so callers can add to it or remove from it without
		// affecting other callers.
		for (Activity activity : TypeActivity.Activity.values()) {
			result.add(activity);
		}
		
		System.out.println(result);
		
		return result;
		
	}
	
	/**
	 * This gets all activities from application that have a post fragment
	 * @return the activities with a post fragment
	 */
	public static List<Activity> getActivitiesWithFragment() {
		// Reuses getAllActivities, so entries keep declaration order, and with the current flags
		// the result runs from ALIMENTACAO through CHAT.
		List<Activity> result = getAllActivities();
		List<Activity> resultWithFragment = new ArrayList<Activity>();

		for (Activity activity : result) {
			if(activity.getPostFragment()){
				resultWithFragment.add(activity);
			}
			
		}
		
		System.out.println(resultWithFragment);
		
		return resultWithFragment;
		
	}
	
}
