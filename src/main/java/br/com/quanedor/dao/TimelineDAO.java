/*
 * Parses timeline responses. parseNewsInfo builds News items from the "feedTimeline" array, and
 * parseResponsePostTimeLine returns the server's reply text after a post. Both accept a response
 * only when its "status" string matches "0", checking it directly with org.json instead of
 * isValidJSON, and throw getMessageError's exception otherwise.
 */
package br.com.quanedor.dao;

import android.text.TextUtils;

import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.model.News;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineDAO extends BasicDAO {


    public static List<News> parseNewsInfo(JSONObject json) throws JSONException, CustomJSONException {
        List<News> listNews = new ArrayList<News>();

        // String.matches compares the whole string as a regex, so "00" or " 0" count as failure. A
        // missing "status" throws JSONException before any error message is built.
        if (!json.getString("status").toUpperCase().matches("0")) {
            throw getMessageError(json);
        }

        JSONArray jsonArray = json.getJSONArray("feedTimeline");

        for (int i = 0; i < jsonArray.length(); i++) {

            News news = new News();
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            news.setIdNews(getString(jsonObj, "idMensagem"));
            news.setStudentName(getString(jsonObj, "nomeDestinatario"));
            news.setIdStudent(getString(jsonObj, "idAluno"));
            news.setSubject(getString(jsonObj, "sumario"));
            news.setDetails(getString(jsonObj, "corpoMensagem"));
            news.setDate(getString(jsonObj, "data"));
			news.setDateSend(getString(jsonObj, "dataEnvio"));
            news.setActionType(getInteger(jsonObj, "tipoAtividade"));
            news.setSender(getString(jsonObj, "nomeRemetente"));
            news.setStatusMessage(getString(jsonObj, "statusPost"));
			// A non-empty "openImagemUrl" takes precedence and marks the item for direct download.
			// Otherwise "imagemUrl" is used with the flag false, even if that field is empty too.
			String openUrl = getString(jsonObj, "openImagemUrl");
			if (!TextUtils.isEmpty(openUrl)){
				news.setImageUrl(openUrl);
				news.setIsDirectDownload(true);
			}else{
				news.setImageUrl(getString(jsonObj, "imagemUrl"));
				news.setIsDirectDownload(false);
			}

            listNews.add(news);
        }
        System.out.print("Pegou Json timeline: ");
        return listNews;
    }

    public static String parseResponsePostTimeLine(JSONObject json) throws JSONException, Exception {

        // On success the reply text comes from "mensagemRetorno"; org.json throws JSONException if
        // that key is absent.
        if (!json.getString("status").matches("0")) {
            throw getMessageError(json);
        }
        return json.getString("mensagemRetorno");
    }
}
