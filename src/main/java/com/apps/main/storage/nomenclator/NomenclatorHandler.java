/*
 * Keeps a set of betting-market reference tables (market explanations, odd codes with long and
 * short names, and the rows of the game-screen odds layout) as one JSON document in
 * SharedPreferences, and turns it back into a NomContainer on demand. saveNomenclatoare stores a
 * whole JSONObject under one key, and loadNomenclatoare reads that key, using the built-in
 * json_initial text when nothing has been saved yet. No memory cache is kept, so each load reads
 * the preferences and parses the text again.
 */
package com.apps.main.storage.nomenclator;

import android.content.Context;
import android.content.SharedPreferences;

import com.apps.main.sdk.constants.Constants;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members and no instance state, so every caller goes through the same preferences
 * entry.
 */
public class NomenclatorHandler {


	/**
	 * Default document, used only while no value has been saved under KEY_SAVE_N. It has three
	 * top-level arrays. odds_info_general holds title/explanation/group objects.
	 * odd_details_betgen holds l_name/s_name/code objects. odds_format_game_screen is an array of
	 * rows, and each row is an array of cells whose type is pink (a header with a title), gray (a
	 * title plus a code such as ODD_1) or empty. Field names must match what NomContainer expects
	 * through Gson, so renaming a key here changes what gets loaded.
	 */
	private static final String json_initial = "{\n" +
			"\t\"odds_info_general\":[\n" +
			"\t\t{\"title\":\"+1.5\",\"explanation\":\"Over 1.5 Goals (2 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\t\t{\"title\":\"-1.5\",\"explanation\":\"Under 1.5 Goals (1 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\t\t{\"title\":\"+2.5\",\"explanation\":\"Over 2.5 Goals (3 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\t\t{\"title\":\"-2.5\",\"explanation\":\"Under 2.5 Goals (2 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\t\t{\"title\":\"+3.5\",\"explanation\":\"Over 3.5 Goals (4 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\t\t{\"title\":\"-3.5\",\"explanation\":\"Under 3.5 Goals (3 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
			"\n" +
			"\t\t{\"title\":\"W1\",\"explanation\":\"Home team wins draw no bet (for draw the game gets a push)\",\"group\":\"*WDNB (Wins Draw No Bet)\"},\n" +
			"\t\t{\"title\":\"W2\",\"explanation\":\"Away team wins draw no bet (for draw the game gets a push)\",\"group\":\"*WDNB (Wins Draw No Bet)\"},\n" +
			"\n" +
			"\t\t{\"title\":\"1/1\",\"explanation\":\"Home wins 1st half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"1/X\",\"explanation\":\"Home wins 1st half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"1/2\",\"explanation\":\"Home wins 1st half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"X/1\",\"explanation\":\"Draw 1st Half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"X/X\",\"explanation\":\"Draw 1st Half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"X/2\",\"explanation\":\"Draw 1st Half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"2/2\",\"explanation\":\"Away wins 1st half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"2/X\",\"explanation\":\"Away wins 1st half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\t\t{\"title\":\"2/1\",\"explanation\":\"Away wins 1st half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
			"\n" +
			"\t\t{\"title\":\"AH(-1,5) 1\",\"explanation\":\"Home Wins by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
			"\t\t{\"title\":\"AH(-1,5) 2\",\"explanation\":\"Home does not Win by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
			"\t\t{\"title\":\"AH(+1,5) 1\",\"explanation\":\"Away does not Win by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
			"\t\t{\"title\":\"AH(+1,5) 2\",\"explanation\":\"Away Wins by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"}\n" +
			"\t\t],\n" +
			"\t\n" +
			"\t\"odd_details_betgen\":[\n" +
			"\t\t{\"l_name\":\"1 (home wins)\",\"s_name\":\"1\",\"code\":\"ODD_1\"},\n" +
			"\t\t{\"l_name\":\"X (draw)\",\"s_name\":\"X\",\"code\":\"ODD_X\"},\n" +
			"\t\t{\"l_name\":\"2 (away wins)\",\"s_name\":\"2\",\"code\":\"ODD_2\"},\n" +
			"\t\t\n" +
			"\t\t{\"l_name\":\"1X (home or draw)\",\"s_name\":\"1X\",\"code\":\"ODD_1X\"},\n" +
			"\t\t{\"l_name\":\"X2 (away or draw)\",\"s_name\":\"X2\",\"code\":\"ODD_X2\"},\n" +
			"\t\t{\"l_name\":\"12 (home or away)\",\"s_name\":\"12\",\"code\":\"ODD_12\"},\n" +
			"\t\t\n" +
			"\t\t{\"l_name\":\"GG  (goal goal) \",\"s_name\":\"GG\",\"code\":\"BTS_YES\"},\n" +
			"\t\t{\"l_name\":\"NGG  (no goal goal) \",\"s_name\":\"NGG\",\"code\":\"BTS_NO\"},\n" +
			"\t\t\n" +
			"\t\t{\"l_name\":\"+1.5 (over 1.5)\",\"s_name\":\"+1.5\",\"code\":\"O/U_OVER+1.5\"},\n" +
			"\t\t{\"l_name\":\"-1.5 (under 1.5)\",\"s_name\":\"-1.5\",\"code\":\"O/U_UNDER+1.5\"},\n" +
			"\t\t{\"l_name\":\"+2.5 (over 2.5)\",\"s_name\":\"+2.5\",\"code\":\"O/U_OVER+2.5\"},\n" +
			"\t\t{\"l_name\":\"-2.5 (under 2.5)\",\"s_name\":\"-2.5\",\"code\":\"O/U_UNDER+2.5\"},\n" +
			"\t\t{\"l_name\":\"+3.5 (over 3.5)\",\"s_name\":\"+3.5\",\"code\":\"O/U_OVER+3.5\"},\n" +
			"\t\t{\"l_name\":\"-3.5 (under 3.5)\",\"s_name\":\"-3.5\",\"code\":\"O/U_UNDER+3.5\"},\n" +
			"\t\t\n" +
			"\t\t{\"l_name\":\"W1   (home wins draw no bet)\",\"s_name\":\"W1\",\"code\":\"WI_1\"},\n" +
			"\t\t{\"l_name\":\"W2   (away wins draw no bet)\",\"s_name\":\"W2\",\"code\":\"WI_2\"},\n" +
			"\t\t\n" +
			"\t\t{\"l_name\":\"1/1  (half time 1 / final time 1)\",\"s_name\":\"1/1\",\"code\":\"HT/FT_1/1\"},\n" +
			"\t\t{\"l_name\":\"2/2  (half time 2 / final time 2)\",\"s_name\":\"2/2\",\"code\":\"HT/FT_2/2\"}\n" +
			"\n" +
			"\t],\n" +
			"\t\"odds_format_game_screen\":[\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*1X2\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"ODD_1\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"X / \",\"code\":\"ODD_X\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"ODD_2\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*Double chance\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1X / \",\"code\":\"ODD_1X\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"X2 / \",\"code\":\"ODD_X2\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"12 / \",\"code\":\"ODD_12\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*GG / NGG\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"GG / \",\"code\":\"BTS_YES\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"NGG / \",\"code\":\"BTS_NO\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"O / U 1.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"+1.5 / \",\"code\":\"O/U_OVER+1.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"-1.5 / \",\"code\":\"O/U_UNDER+1.5\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"O / U 2.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"+2.5 / \",\"code\":\"O/U_OVER+2.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"-2.5 / \",\"code\":\"O/U_UNDER+2.5\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"O / U 3.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"+3.5 / \",\"code\":\"O/U_OVER+3.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"-3.5 / \",\"code\":\"O/U_UNDER+3.5\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*WDNB\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"W1 / \",\"code\":\"WI_1\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"W2 / \",\"code\":\"WI_2\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*HT / FT\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1/1 / \",\"code\":\"HT/FT_1/1\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1/X / \",\"code\":\"HT/FT_1/X\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1/2 / \",\"code\":\"HT/FT_1/2\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"empty\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2/1 / \",\"code\":\"HT/FT_2/1\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2/X / \",\"code\":\"HT/FT_2/X\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2/2 / \",\"code\":\"HT/FT_2/2\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"empty\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"X/1 / \",\"code\":\"HT/FT_X/1\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"X/X / \",\"code\":\"HT/FT_X/X\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"X/2 / \",\"code\":\"HT/FT_X/2\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*AH (-1.5)\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"HA_1_-1.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"HA_2_-1.5\"}\n" +
			"\t\t],\n" +
			"\t\t[\n" +
			"\t\t\t{\"type\":\"pink\",\"title\":\"*AH (+1.5)\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"HA_1_+1.5\"},\n" +
			"\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"HA_2_+1.5\"}\n" +
			"\t\t]\n" +
			"\t\t\n" +
			"\t]\n" +
			"\n" +
			"}";





	/**
	 * Preference key that save and load both use. Changing it strands any value already saved, and
	 * load then falls back to json_initial.
	 */
	private static final String KEY_SAVE_N = "0942NAYF24e_nonemclator";
	/**
	 * Overwrites the whole stored document with nomJSON's text; nothing is merged with the
	 * previous value or with json_initial. A null nomJSON or context throws NullPointerException.
	 */
	public static void saveNomenclatoare(JSONObject nomJSON , Context context) {
		// Must open the same Constants.PREFS_NAME file in MODE_PRIVATE as loadNomenclatoare, or a
		// saved value would never be read back.
		SharedPreferences sharedPref = context.getSharedPreferences(Constants.PREFS_NAME,Context.MODE_PRIVATE);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a load in the same process straight after this already sees the new text.
		sharedPref.edit().putString(KEY_SAVE_N, nomJSON.toString()).apply();
	}

	/**
	 * Returns the parsed container, or null when the stored text is not valid JSON. Callers have
	 * to handle a null result.
	 */
	public static NomContainer loadNomenclatoare(Context context) {
		SharedPreferences sharedPref = context.getSharedPreferences(Constants.PREFS_NAME,Context.MODE_PRIVATE);
		// getString returns json_initial only when the key is absent, so the built-in tables are
		// used on first run and stop applying once anything has been saved.
		String savedValue = sharedPref.getString(KEY_SAVE_N, json_initial);



		// Stays null if parsing fails, and that null is what the method returns.
		NomContainer nomContainer = null;


		try {
			// Parsing through JSONObject first means text that is not valid JSON throws
			// JSONException here and is caught below, before Gson sees it.
			JSONObject jsonObject = new JSONObject(savedValue);
			Gson gson = new GsonBuilder().create();
			// Gson fills NomContainer by matching JSON keys to field names. JSON keys with no
			// matching field are skipped, and fields with no matching key keep their default
			// values.
			nomContainer = gson.fromJson(jsonObject.toString(), NomContainer.class);

		} catch (JSONException e) {
			// Only JSONException is handled, and only by printing the stack trace. Nothing is
			// reset or rewritten, so the same bad text fails again on every later load.
			e.printStackTrace();
		}


		// Either a container built from the saved or default text, or null after a JSONException.
		return nomContainer;
	}



}
