/*
 * Central data manager that keeps one shared instance and caches the trasy, obszary and rankingi
 * packages in memory. Settings live in a private SharedPreferences file, and JSON files in
 * internal storage are named by language and trasa id. When memory is empty, the package getters
 * fall back to these local JSON files, so data come back from disk after the process is recreated.
 * Server calls (game state, group choice, score, diploma email, account linking) run on new worker
 * threads through CmsConnector and report back through callbacks on those threads. The
 * trasa-to-group map, filled from rankings or from a group choice, is read later when a score is
 * sent, so a group should be known for a trasa before its score is submitted.
 */
package games.outgo.srv;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import games.outgo.IOutgoApplication;
import games.outgo.Util;
import games.outgo.activity.AktywnoscRanking;
import games.outgo.activity.WyslanoEmailCallback;
import games.outgo.service.KontrolerSciezki;
import games.outgo.transfer.GraczTransfer;
import games.outgo.transfer.GrupaTransfer;
import games.outgo.transfer.HallOfFameGrup;
import games.outgo.transfer.ObszarTransfer;
import games.outgo.transfer.ObszaryPackage;
import games.outgo.transfer.PunktStan;
import games.outgo.transfer.PunktyTrasyPackage;
import games.outgo.transfer.RankingTransfer;
import games.outgo.transfer.RankingiPackage;
import games.outgo.transfer.ScreenType;
import games.outgo.transfer.Stan;
import games.outgo.transfer.TrasaTransfer;
import games.outgo.transfer.TrasyPackage;
import games.outgo.transfer.WynikUstawianiaGrupy;
import games.outgo.transfer.WynikZapisuStanuGry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton holder whose state sits entirely in instance fields, so resetAndGetInstance drops
 * every cached package, the selected obszar and the group map at once.
 */
public class DataMgr {

    /**
     * Name of the private SharedPreferences file that every setting getter and setter below uses.
     */
    public static final String USER_PREFS = "UserPrefs";
    public static final String SCREEN_WIDTH = "screenWidth";
    public static final String SCREEN_HEIGHT = "screenHeight";
    /**
     * Key of the stored locale, a value such as "pl_PL"; getLanguage keeps only the part before
     * the first underscore.
     */
    public static final String LANGUAGE = "Language";
    /**
     * Directory suffixes for downloaded media. getLanguageStorageDir prefixes them with the
     * language, and the trasa and punkty ones also carry the trasa id.
     */
    public static final String PLIKI_OBSZAROW_DIR = "_plikiObszarow/";
    public static final String PLIKI_PUNKTOW_DIR = "_plikiPunktow/";
    public static final String PLIKI_RANKINGOW_DIR = "_plikiRankingow/";
    public static final String PLIKI_TRASY_DIR = "_plikiTrasy/";

    /**
     * Created on the first getInstance call and replaced by resetAndGetInstance.
     */
    private static DataMgr instance;
    /**
     * Cached packages: getTrasyPackage reloads trasyPackage lazily from its JSON file,
     * przywrocObszaryPoZabiciuAplikacji reloads obszaryPackage, and rankingiPackage is set only
     * through zapiszRankingi.
     */
    private TrasyPackage trasyPackage;
    private ObszaryPackage obszaryPackage;
    private RankingiPackage rankingiPackage;
    private PunktyTrasyPackage packagePunktowTrasy = null;
    /**
     * Obszary that have at least one usable trasa, rebuilt in place by ustawObszary.
     */
    private Set<ObszarTransfer> obszary = new HashSet<ObszarTransfer>();
    /**
     * Currently selected obszar; while it is null, filtrujTrasyObszarem returns every trasa.
     */
    private ObszarTransfer obszar;
    /**
     * Maps a trasa id to the id of the player's group. Worker threads from ustawGrupe write it and
     * zapiszPunktyWRankinguGrupowym reads it, hence the synchronized wrapper. It is never cleared,
     * so entries accumulate until the instance is reset.
     */
    Map<Long,Long> sciezkaNaGrupe = Collections.synchronizedMap(new HashMap<Long, Long>());

    private DataMgr() {}

    /**
     * True only when storage is mounted read-write.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Also true for a read-only mount, so a true result does not mean files can be written.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Lazily creates the instance on the first call and returns the same one afterwards.
     */
    public static DataMgr getInstance() {
        if (instance == null) {
            instance = new DataMgr();
        }
        return instance;
    }

    /**
     * Returns a fresh empty instance; callers still holding the previous one keep seeing its old
     * data.
     */
    public static DataMgr resetAndGetInstance() {
        instance = new DataMgr();
        return instance;
    }

    /**
     * Overwrites fileName inside targetLocation: it deletes any old file, creates missing
     * directories, then writes the whole byte array. An IOException is only printed, so the caller
     * gets no signal and a partly written file may remain.
     */
    public static void saveFile(byte[] body, String fileName, File targetLocation) {
        Log.d("SAVEFILE", "Ma zapisać plik "+fileName+ " w katalogu "+targetLocation.getAbsolutePath());
        File file = new File(targetLocation.getAbsolutePath() + File.separator + fileName);
        file.delete();
        targetLocation.mkdirs();

        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(body);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Returns "" both for a null context and for a missing key, so callers cannot tell an unset
     * value from an empty one.
     */
    public String getSetting(Context activity, String name) {
        if(activity == null) return "";
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(name, "");
    }

    /**
     * Returns false when the key has never been stored.
     */
    public Boolean getSettingBoolean(Context activity, String name) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(name, false);
    }

    /**
     * commit writes the change synchronously on the calling thread before returning.
     */
    public void setSettingBoolean(Context activity, String name, boolean value) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public void setSetting(Context activity, String name, String value) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * After removal, getSetting returns "" for this key again.
     */
    public void removeSetting(Context activity, String name) {
        SharedPreferences prefs = activity.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(name);
        editor.commit();
    }

    /**
     * Takes the text before the first underscore and lower-cases it, so "pl_PL" gives "pl". An
     * unset locale gives "", and file names then carry an empty language part, for example
     * "trasy_.json".
     */
    public String getLanguage(Context activity) {
        String locale = getSetting(activity, LANGUAGE);
        String language = locale.split("_")[0];
        return language.toLowerCase();
    }

    /**
     * Stores the raw server JSON under "punkty_package_<trasa id>_<language>.json", the name
     * isPlikPunktowTrasy and getPackagePunktow look for. Each language keeps its own file.
     */
    public void zapiszPlikPunktowTrasy(Context activity, TrasaTransfer trasa, String response, String language) {
        zapiszPlikInternalStorage(activity, "punkty_package_" + trasa.getId() + "_" + language + ".json",response);
    }
    /**
     * Probes for the file by opening and closing it; any exception, including a missing file,
     * gives false.
     */
    public boolean isPlikPunktowTrasy(Context activity, TrasaTransfer trasa, String language) {
        try {
            FileInputStream in = activity.openFileInput("punkty_package_" + trasa.getId() + "_" + language + ".json");
            in.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Reads the file line by line and parses the joined text. Dropping line breaks is harmless
     * because JSON cannot hold raw newlines inside strings. A missing, unreadable or empty file
     * ends in the catch block, so the result is null in each of those cases.
     */
    public PunktyTrasyPackage getPackagePunktow(Context context, TrasaTransfer trasa, String language) {

        try {
            FileInputStream in = context.openFileInput("punkty_package_" + trasa.getId() + "_" + language + ".json");
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            Gson gson = new Gson();
            PunktyTrasyPackage tmpPackagePunktowTrasy = gson.fromJson(sb.toString(), PunktyTrasyPackage.class);
            // An empty file throws here so that it is printed and turned into null like any other
            // read failure.
            if(sb.toString().isEmpty()) {
                throw new RuntimeException("Pusty plik miast");
            }
            bufferedReader.close();
            inputStreamReader.close();
            in.close();
            return tmpPackagePunktowTrasy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads the saved Stan for a trasa from "stan_<language>_<trasa id>.json". The id and language
     * come in the reverse order of the punkty file name.
     */
    public Stan getStanFromDisk(Context context, TrasaTransfer trasaTransfer) {

        final String nazwaPliku = "stan_" + getLanguage(context) + "_" + trasaTransfer.getId() + ".json";
        try {
            // Checking the file list first returns null for a state that was never saved, without
            // going through the exception path.
            if (!Arrays.asList(context.fileList()).contains(nazwaPliku)) return null;
            FileInputStream in = context.openFileInput(nazwaPliku);
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            Gson gson = new Gson();
            Stan stan = gson.fromJson(sb.toString(), Stan.class);
            if(sb.toString().isEmpty()) {
                throw new RuntimeException("Pusty plik stanu");
            }
            bufferedReader.close();
            inputStreamReader.close();
            in.close();
            return stan;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every internal JSON file is written through this method. It is synchronized on the instance,
     * so worker-thread saves and UI-thread saves do not write at the same time. MODE_PRIVATE
     * replaces any existing content, and errors are only printed.
     */
    private synchronized void zapiszPlikInternalStorage(Context context, String nazwaPliku, String response) {

        try {
            FileOutputStream fos = context.openFileOutput(nazwaPliku, Context.MODE_PRIVATE);
            fos.write(response.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same path that saveState writes under the current language; a state saved under
     * another language is not touched.
     */
    public synchronized void usunStanZDysku(Context context, Long idTrasy) {
        File root = new File(context.getFilesDir().getAbsolutePath()+"/stan_" + getLanguage(context) + "_" + idTrasy + ".json");
        if (root.exists()) {
            root.delete();
        }
    }
    /**
     * Saves without a completion callback.
     */
    public void saveState(final Context ctx, final Stan stan) {
        saveState(ctx,stan,null);
    }
    /**
     * The lock covers only creating and starting the thread. The save runs afterwards on that
     * thread, so two quick calls can run their saves in parallel, with each file write still going
     * through the synchronized writer.
     */
    public synchronized void saveState(final Context ctx, final Stan stan,final KontrolerSciezki.ZapisStanuCallback zapisStanuCallback) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Registering a null receiver for the sticky battery broadcast just returns the
                // last battery Intent.
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Intent batteryStatus = ctx.registerReceiver(null, ifilter);

                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Computes a percentage from level and scale: level 45 of scale 100 gives 45.0.
                float batteryPct = (level / (float)scale)*100;
                stan.setStanBaterii(batteryPct);
                stan.setDataModyfikacji(Calendar.getInstance());

                // Two serializers are used. The pretty-printing one writes the full Stan to disk
                // and parses the reply, and the expose-only one sends just the @Expose fields to
                // the server.
                Gson gson = new GsonBuilder().setPrettyPrinting().create();

                Gson gsonExpose = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create();

                try {
                    String stanJson = gson.toJson(stan);
                    System.out.println("!!!!!!" + stanJson);
                    // The state is written locally before the network call, so it is kept even if
                    // the upload fails.
                    zapiszPlikInternalStorage(ctx, "stan_" + getLanguage
                            (ctx) + "_" + stan.getIdTrasy() + ".json", stanJson);

                    String przekazujStan = new CmsConnector().wyslijDaneJSONNaSerwer(ctx, "stanGry.qbpage", gsonExpose.toJson(stan));
                    // The reply supplies the server id of the Stan and a map from each punkt's
                    // original id to its id in the saved state.
                    WynikZapisuStanuGry wynikZapisuStanuGry = gson.fromJson(przekazujStan, WynikZapisuStanuGry.class);
                    if (wynikZapisuStanuGry != null) {
                        stan.setId(wynikZapisuStanuGry.getIdStanuGry());
                        Map<Long, Long> idPunktuOrginalnegoNaIdPunktuStanu = wynikZapisuStanuGry.getMapaIdxPunktuNaId();
                        for (PunktStan punktStan : stan.getPunkty()) {
                            // A punkt whose id is missing from the map gets a null id.
                            punktStan.setId(idPunktuOrginalnegoNaIdPunktuStanu.get(punktStan.getIdPunktu()));
                        }
                        // zapisujemy wiec na dysk ponownie
                        zapiszPlikInternalStorage(ctx, "stan_" + getLanguage(ctx) + "_" + stan.getIdTrasy() + ".json", gson.toJson(stan));
                        // The callback runs only after a parsed reply and the second write, on
                        // this worker thread. A failure anywhere above prints the error and skips
                        // the callback.
                        if(zapisStanuCallback != null) {
                            zapisStanuCallback.afterSave();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Same file name scheme as zapiszPlikPunktowTrasy, using the current language.
     */
    public void savePunktyTrasyJSONLokalnie(Context activity, TrasaTransfer trasaTransfer, String response) {
        String language = getLanguage(activity);
        zapiszPlikInternalStorage(activity, "punkty_package_" + trasaTransfer.getId() + "_" + language + ".json", response);
    }

    public PunktyTrasyPackage getPunktyTrasyFromDisk(Context context, TrasaTransfer trasaTransfer) {
        return getPackagePunktow(context, trasaTransfer, getLanguage(context));
    }

    public void setObszaryPackage(ObszaryPackage obszaryPackage) {
        this.obszaryPackage = obszaryPackage;
    }

    public ObszaryPackage getObszaryPackage() {
        return obszaryPackage;
    }

    public void setObszar(ObszarTransfer obszar) {
        this.obszar = obszar;
    }
    public ObszarTransfer getObszar() {
        return obszar;
    }

    /**
     * Keeps, in input order, the trasy whose id is listed in the selected obszar. With no obszar
     * selected, the same list object is returned rather than a copy.
     */
    public List<TrasaTransfer> filtrujTrasyObszarem(List<TrasaTransfer> trasy) {
        if(obszar == null) return trasy;
        List<TrasaTransfer> wynik = new ArrayList<TrasaTransfer>();
        for(TrasaTransfer trasa : trasy) {
            if(this.obszar.getIdSciezek().contains(trasa.getId())) {
                wynik.add(trasa);
            }
        }
        return wynik;
    }

    public Set<ObszarTransfer> getObszary() {
        return obszary;
    }
    public void setObszary(Set<ObszarTransfer> obszary) {
        this.obszary = obszary;
    }

    /**
     * Rebuilds the shared obszary set. An obszar is kept when at least one trasa in the trasy
     * package is listed in it and is active; in test mode any listed trasa counts. The context
     * must be the IOutgoApplication instance and the obszary package must already be loaded, or
     * the cast or the getObszaryTransfer call fails.
     */
    public Set<ObszarTransfer> ustawObszary(Context context) {
        boolean trybTestowy = ((IOutgoApplication)context).isTrybTestowy();

        List<TrasaTransfer> trasyPackage = DataMgr.getInstance().getTrasyPackage(context).getTrasy();

        // The set is cleared in place, so anyone holding the set from getObszary sees the new
        // contents.
        obszary.clear();
        for(ObszarTransfer obTran :  DataMgr.getInstance().getObszaryPackage().getObszaryTransfer()){
            for(TrasaTransfer trasaTransfer :  trasyPackage) {
                if(trybTestowy || trasaTransfer.isAktywna()) {
                    if(obTran.getIdSciezek().contains(trasaTransfer.getId())) {
                        obszary.add(obTran);
                        // One matching trasa is enough, so the remaining trasy are not checked for
                        // this obszar.
                        break;
                    }
                }
            }
        }
        return this.obszary;
    }

    /**
     * Acts only when no obszary package is in memory. It reads the obszary file for the current
     * language, rebuilds the set and re-selects the obszar whose id equals idObszaru. An id of 0
     * re-selects nothing, and an id absent from the rebuilt set leaves the selection unchanged.
     */
    public void przywrocObszaryPoZabiciuAplikacji(Context context, long idObszaru) {
        if(DataMgr.getInstance().getObszaryPackage() == null) {
            ObszaryPackage obszaryPackage = DataMgr.getInstance().loadZPlikuLokalnego(context, TransferType.OBSZARY);
            if(obszaryPackage != null) {
                DataMgr.getInstance().setObszaryPackage(obszaryPackage);
                Set<ObszarTransfer> obszary = ustawObszary(context);

                // poprawiamy obszar
                if(idObszaru != 0L) {
                    for(ObszarTransfer obszarTransfer : obszary) {
                        if(obszarTransfer.getId().equals(idObszaru)) {
                            setObszar(obszarTransfer);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Zapisuje rankingi i wybiera grupę gracza
     * @param context
     * @param transfer
     */
    public void zapiszRankingi(Context context, RankingiPackage transfer) {
        this.rankingiPackage = transfer;

        // For every ranking, each group containing a player who matches the stored Facebook email
        // or UNIQUE_ID is recorded for that ranking's trasa. When several groups match for one
        // trasa, the last one iterated wins, and entries for other trasy are kept.
        for(RankingTransfer ranking : rankingiPackage.getRankingi()) {
            for(GrupaTransfer grupaTransfer : ranking.getGrupy()) {
                for(GraczTransfer graczTransfer : grupaTransfer.getGracze()) {
                    if(graczPasujeDoKlucza(context,getFacebookEmail(context), graczTransfer)) {
                        sciezkaNaGrupe.put(ranking.getIdTrasy(), grupaTransfer.getId());
                    }
                }
            }
        }

    }

    /**
     * Zwraca grupę danego gracza
     * @param context
     * @param idTrasy
     * @param email
     * @return
     */
    public HallOfFameGrup getHallOfFameGrup(Context context, long idTrasy, String email) {

        // Returns a HallOfFameGrup holding the first ranking of the trasa in which the given email
        // or the stored UNIQUE_ID appears. Only the ranking is set, and an empty HallOfFameGrup
        // means no match or no rankings loaded.
        List<RankingTransfer> rankingi = getRankingiTrasy(idTrasy);

        for(RankingTransfer ranking : rankingi) {
            for(GrupaTransfer grupaTransfer : ranking.getGrupy()) {
                for(GraczTransfer graczTransfer : grupaTransfer.getGracze()) {
                    if(graczPasujeDoKlucza(context,email, graczTransfer)) {
                        HallOfFameGrup tpg = new HallOfFameGrup();
                        tpg.setRanking(ranking);
                        return tpg;

                    }
                }
            }
        }
        return new HallOfFameGrup();
    }

    /**
     * A player matches on an equal, non-empty email or an equal, non-empty unique id. Because the
     * player's value must be non-empty, an unset local email or id ("") never matches a player who
     * also lacks one.
     */
    private boolean graczPasujeDoKlucza(Context context,String facebookEmail, GraczTransfer graczTransfer) {
        boolean pasujeniePoEmailu = false;
        if(graczTransfer.getEmail() != null && graczTransfer.getEmail().length() != 0 && graczTransfer.getEmail().equals(facebookEmail)) {
            pasujeniePoEmailu = true;
        }
        boolean pasujeniePoUniqueId = false;
        if(graczTransfer.getUniqueId() != null && graczTransfer.getUniqueId().length() != 0 && graczTransfer.getUniqueId().equals(getSetting(context, "UNIQUE_ID"))) {
            pasujeniePoUniqueId = true;
        }


        return pasujeniePoEmailu || pasujeniePoUniqueId;
    }

    /**
     * Posts the group choice for a game on a worker thread. The body is form-encoded by hand: text
     * fields go through polskieZnaczkiISpacje, the picture URL only gets "&" escaped so it does
     * not split the body, and the score fields are sent empty.
     */
    public void ustawGrupe(final Context ctx, final Long idGry, final Long idGrupy,final AktywnoscRanking.UstawienieGrupyCallback ustawienieGrupyCallback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String email = polskieZnaczkiISpacje(getFacebookEmail(ctx));
                    String tmpIdGry = String.valueOf(idGry);
                    String tmpIdGrupy = String.valueOf(idGrupy);
                    String picture = getFacebookPictureUrl(ctx).replace("&", "%26");
                    String imieINazwisko = polskieZnaczkiISpacje(getFacebookImieINazwisko(ctx));
                    String uniqueId = getSetting(ctx, "UNIQUE_ID");
                    String wysylac = "email="+email+"&idGry="+tmpIdGry+"&idGrupy="+tmpIdGrupy+"&pictureUrl="+picture+"&imieINazwisko="+imieINazwisko+"&uniqueId="+uniqueId+"&czasGry=&dataZdobyciaPunktow=&zakonczyl=false&wynik=&dataZdobyciaPunktow=";

                    String wynik = new CmsConnector().ustawGrupe(ctx,wysylac);

                    Gson gson = new Gson();
                    WynikUstawianiaGrupy wynikUstawianiaGrupy = gson.fromJson(wynik,WynikUstawianiaGrupy.class);
                    // On success, the server-issued unique id replaces the stored one and the
                    // group is remembered for later score submissions.
                    if(!wynikUstawianiaGrupy.isBlad()) {
                        setSetting(ctx,"UNIQUE_ID",wynikUstawianiaGrupy.getUniqueId());

                        sciezkaNaGrupe.put(idGry,idGrupy);
                    }
                    // The callback is called exactly once, on this worker thread. It gets the
                    // server message, or a fixed connection-error text if the call or the parsing
                    // throws, including for a null reply.
                    ustawienieGrupyCallback.ustawianieZakonczone(wynikUstawianiaGrupy.getMessage());
                } catch(Exception e) {
                    e.printStackTrace();
                    ustawienieGrupyCallback.ustawianieZakonczone("Wystąpił błąd połączenia");
                }
            }
        });
        t.start();
    }


    /**
     * Asks the server to email a diploma link. The link only has "&" escaped because it is itself
     * a URL inside a form body. The callback gets the raw server reply or the connection-error
     * text, on the worker thread.
     */
    public void wyslijEmailZDyplomem(final Context ctx, final String email, final String urlDyplomu, final WyslanoEmailCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String emailEncoded = polskieZnaczkiISpacje(email);
                    String urlDyplomuEncoded = urlDyplomu.replace("&","%26");
                    String wysylac = "email="+emailEncoded+"&urlDyplomu="+urlDyplomuEncoded;
                    String wysylanieZakonczone = new CmsConnector().wyslijEmailZDyplomem(ctx,wysylac);
                    callback.wysylanieZakonczone(wysylanieZakonczone);
                } catch(Exception e) {
                    e.printStackTrace();
                    callback.wysylanieZakonczone("Wystąpił błąd połączenia");
                }
            }
        });
        t.start();
    }

    // the 25-character address prefix is cut off again after encoding
    public String polskieZnaczkiISpacje(String text) {
        try {
            // The text is placed as the path of a fixed address so that the multi-argument URI
            // constructor percent-encodes it: a space becomes "%20" and "ą" becomes its UTF-8
            // escapes "%C4%85". Characters legal in a path, such as "&" and "=", stay as they are,
            // which is why callers escape "&" themselves.
            String url = "http://www.games.example/" +  text;
            // The input is URL-decoded first, so text that is already percent-encoded is not
            // encoded twice. A literal "+" is kept and sent as "%2B".
            URL tmpUrl = new URL(URLDecoder.decode(url.replace("+", "%2B"), "UTF-8"));
            // Any "?" or "#" in the text is parsed as a query or fragment and put back as such by
            // the URI constructor.
            url = new URI(tmpUrl.getProtocol(), tmpUrl.getUserInfo(), tmpUrl.getHost(), tmpUrl.getPort(), tmpUrl.getPath(), tmpUrl.getQuery(), tmpUrl.getRef()).toASCIIString().substring(25).replace("+", "%2B");
            return url;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // The three checked failures give "", so the field is sent empty. An
        // IllegalArgumentException from a malformed "%" sequence in the decoder is not caught here
        // and reaches the caller's catch block.
        return "";
    }

    /**
     * Submits the finished game's score on a worker thread, through the same server call as
     * ustawGrupe but with zakonczyl set to true and the time, date and result taken from
     * KontrolerSciezki.
     */
    public void zapiszPunktyWRankinguGrupowym(final Context ctx, final Long idGry,final AktywnoscRanking.UstawienieGrupyCallback ustawienieGrupyCallback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String email = polskieZnaczkiISpacje(getFacebookEmail(ctx));
                    String tmpIdGry = String.valueOf(idGry);
                    // The group comes from sciezkaNaGrupe; if no group was recorded for idGry,
                    // String.valueOf yields the text "null".
                    String tmpIdGrupy = String.valueOf(sciezkaNaGrupe.get(idGry));
                    String picture = polskieZnaczkiISpacje(getFacebookPictureUrl(ctx)).replace("&", "%26");
                    String imieINazwisko = polskieZnaczkiISpacje(getFacebookImieINazwisko(ctx));
                    String uniqueId = getSetting(ctx, "UNIQUE_ID");
                    String czasGry = KontrolerSciezki.getINSTANCE().getCzasGry();
                    String dataZdobyciaPunktow = calendarToYYYYMMDD(Calendar.getInstance());
                    String zakonczyl = "true";
                    String wynik = KontrolerSciezki.getINSTANCE().getWynik();
                    wynik = polskieZnaczkiISpacje(wynik);

                    String wysylac = "email=" + email +
                            "&idGry=" + tmpIdGry +
                            "&idGrupy=" + tmpIdGrupy +
                            "&pictureUrl=" + picture +
                            "&imieINazwisko=" + imieINazwisko +
                            "&uniqueId=" + uniqueId +
                            "&czasGry=" + czasGry +
                            "&dataZdobyciaPunktow=" + dataZdobyciaPunktow +
                            "&zakonczyl=" + zakonczyl +
                            "&wynik=" + wynik;

                    String odpowiedz = new CmsConnector().ustawGrupe(ctx, wysylac);

                    Gson gson = new Gson();
                    WynikUstawianiaGrupy wynikUstawianiaGrupy = gson.fromJson(odpowiedz, WynikUstawianiaGrupy.class);
                    // Unlike ustawGrupe, this only passes the reply on and stores nothing locally.
                    ustawienieGrupyCallback.ustawianieZakonczone(wynikUstawianiaGrupy.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    ustawienieGrupyCallback.ustawianieZakonczone("Wystąpił błąd połączenia");
                }
            }
        });
        t.start();
    }

    /**
     * Calendar months are zero-based, hence the +1. There is no zero padding, so month index 2 and
     * day 5 end in "-3-5".
     */
    public String calendarToYYYYMMDD(Calendar data) {
        return data.get(Calendar.YEAR) + "-" + (data.get(Calendar.MONTH)+1)+"-"+data.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns null when no group is known for the trasa.
     */
    public Long pobierzGrupeSciezki(Long idSciezki) {
        return sciezkaNaGrupe.get(idSciezki);
    }

    /**
     * Links the Facebook profile to the locally stored UNIQUE_ID on the server. It returns no
     * result, and errors are only printed.
     */
    public void przypiszUzytkownikaFBDoGracza(final Context ctx) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String email = polskieZnaczkiISpacje(getFacebookEmail(ctx));
                    String uniqueId = getSetting(ctx, "UNIQUE_ID");
                    String picture = polskieZnaczkiISpacje(getFacebookPictureUrl(ctx)).replace("&","%26");
                    String imieINazwisko = polskieZnaczkiISpacje(getFacebookImieINazwisko(ctx));

                    String wysylac = "email="+email+"&uniqueId="+uniqueId+"&pictureUrl="+picture+"&imieINazwisko="+imieINazwisko;

                    new CmsConnector().przypiszUzytkownikaFBDoGracza(ctx,wysylac);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Names the three outcomes of loading data: from the network, from the local file, or neither
     * available.
     */
    public enum WynikLadowania {
        ZALADOWANE_Z_NETA,
        ZALADOWANE_Z_PLIKU,
        BRAK_NETU_I_PLIKU
    }

    /**
     * The file name is the type prefix plus the language, so TRASY in "pl" gives "trasy_pl.json",
     * which loadZPlikuLokalnego reads back.
     */
    public void saveJSONLokalnie(Context context, String response, DataMgr.TransferType transferType) {
        String language = getLanguage(context);
        zapiszPlikInternalStorage(context, transferType.getPrefixPliku()+""+language+".json",response);
    }

    /**
     * Collects the rankings whose trasa id equals idTrasy, compared with equals so boxed Long
     * values match by value. The list is empty when no rankings package is loaded.
     */
    public List<RankingTransfer> getRankingiTrasy(Long idTrasy) {
        List<RankingTransfer> wynik = new LinkedList<RankingTransfer>();
        if(rankingiPackage != null){
            for(RankingTransfer rankingTransfer : rankingiPackage.getRankingi()) {
                if(rankingTransfer.getIdTrasy().equals(idTrasy)) {
                    wynik.add(rankingTransfer);
                }
            }
        }

        return wynik;
    }

    /**
     * Returns, as an unordered set, the subset of getRankingiTrasy for which rankingTrwa is true.
     */
    public Set<RankingTransfer> getTrwajaceRankingiTrasy(Long idTrasy) {
        Set<RankingTransfer> wynik = new HashSet<RankingTransfer>();
        List<RankingTransfer> rankingiTrasy = getRankingiTrasy(idTrasy);
        for(RankingTransfer rt : rankingiTrasy) {
            if(rt.rankingTrwa()) {
                wynik.add(rt);
            }
        }
        return wynik;
    }

    /**
     * Never returns null. It loads the trasy file on first use; if that fails, it returns a new
     * empty TrasyPackage that is not cached, so the next call tries the file again.
     */
    public TrasyPackage getTrasyPackage(Context context) {
        if(trasyPackage == null) {
            TrasyPackage tp = DataMgr.getInstance().loadZPlikuLokalnego(context, TransferType.TRASY);
            if(tp != null) {
                trasyPackage = tp;
            }
        }
        if(trasyPackage == null) {
            return new TrasyPackage();
        }
        return trasyPackage;
    }
    public void setTrasyPackage(TrasyPackage trasyPackage) {
        this.trasyPackage = trasyPackage;
    }

    /**
     * Generic reader for the per-language files written by saveJSONLokalnie; returns null when the
     * file is missing or cannot be parsed.
     */
    public <T> T loadZPlikuLokalnego(Context activity,DataMgr.TransferType transferType) {
        Class clazz = transferType.getClazz();
        String language = getLanguage(activity);
        try {
            FileInputStream in = activity.openFileInput(transferType.getPrefixPliku()+""+language+".json");
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            Gson gson = new Gson();
            // The raw Class cast is unchecked. The caller must request the type that matches
            // transferType.getClazz(). For PUNKTY, the class is null.
            T wynik = (T)gson.fromJson(sb.toString(), clazz);
            // Closing the buffered reader also closes the wrapped reader and stream.
            bufferedReader.close();
            return wynik;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Media files live in external app storage with a ".file" suffix: language "pl", trasa 7 and
     * image "a" give "pl7_plikiTrasy/a.file". Returns null when the file has not been downloaded.
     */
    public File getZdjecieTrasy(Context ctx, Long trasaId, String image) {
        File location = new File(getLanguageStorageDir(ctx, trasaId + PLIKI_TRASY_DIR), image + ".file");

        if (location.exists()) {
            return location;
        } else {
            Log.d("LOAD", "Próbuje odczytać plik zdjecia " + image + " dla trasy " + trasaId + " ale nie istnieje");
        }
        return null;
    }

    /**
     * Same scheme as getZdjecieTrasy with the punkty directory; returns null when the file is
     * absent.
     */
    public File getPlikPunktu(Context ctx, Long trasaId, String pytanie) {
        File location = new File(getLanguageStorageDir(ctx, trasaId + PLIKI_PUNKTOW_DIR), pytanie + ".file");

        if (location.exists()) {
            return location;
        } else {
            Log.d("LOAD", "Próbuje odczytać plik " + pytanie + " dla trasy " + trasaId + " ale nie istnieje");
        }
        return null;
    }

    /**
     * Obszar files share one directory per language rather than one per trasa.
     */
    public File getPlikObszaru(Context ctx, String pytanie) {
        File location = new File(getLanguageStorageDir(ctx, PLIKI_OBSZAROW_DIR), pytanie + ".file");

        if (location.exists()) {
            return location;
        }

        return null;
    }

    /**
     * Ranking and group icons sit in one directory per language; returns null when the file is
     * absent.
     */
    public File getIkonkaGrupyLubRankingu(Context ctx, String ikonka) {
        File location = new File(getLanguageStorageDir(ctx, PLIKI_RANKINGOW_DIR), ikonka + ".file");
        if(location.exists()) {
            return location;
        }
        return null;
    }

    /**
     * Creates the directory if needed on every call. mkdirs also returns false when the directory
     * already exists, so the error is logged in that case too.
     */
    public File getLanguageStorageDir(Context ctx, String string) {
        // The directory is named language plus the relative path, for example "pl" +
        // "12_plikiTrasy/".
        File file = ctx.getExternalFilesDir(getLanguage(ctx).toLowerCase() + string);
        if (!file.mkdirs()) {
            Log.e("DataMgr", "Directory not created");
        }
        return file;
    }

    /* sprawdzamy, jaka jest rozdzielczość urządzenia i do tego dobieramy
    * pliki graficzne
    * Odsiewamy obrazki, które nie pasują, a następnie wśród pasujących szukamy
    * największego
    */
    public ScreenType getScreenType(Context ctx) {
        // SCREEN_WIDTH must have been stored as a number; an empty or non-numeric setting makes
        // Integer.valueOf throw.
        Integer screenWidth = Integer.valueOf(DataMgr.getInstance().getSetting(ctx, SCREEN_WIDTH));
        List<ScreenType> screenTypeList = Arrays.asList(ScreenType.values());
        // values() returns a fresh array, so reversing the list view leaves the enum unchanged.
        // Types are checked in reverse declaration order, and the first whose width the screen
        // reaches is returned.
        Collections.reverse(screenTypeList);
        for (ScreenType screenType : screenTypeList) {
            if (screenWidth >= screenType.getWidth()) {
                return screenType;
            }
        }

        // default
        return ScreenType.HDPI;
    }

    /**
     * Returns a stable id: the stored DEVICE_ID if present, otherwise ANDROID_ID, otherwise an MD5
     * of language and current milliseconds. The chosen value is stored, so later calls return it.
     */
    public String getIdUrzadzenia(Context context) {
        String deviceId = getSetting(context, "DEVICE_ID");
        if (!TextUtils.isEmpty(deviceId)) return deviceId;

        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            String language = getLanguage(context);
            deviceId = Util.md5(language + "_" + Calendar.getInstance().getTimeInMillis());
        }
        setSetting(context, "DEVICE_ID", deviceId);

        return deviceId;
    }

    /**
     * A null bundle removes all five Facebook keys; otherwise each key is overwritten with the
     * bundle's value.
     */
    public void zapiszDaneZFaceBooka(Context ctx, Bundle facebookData) {
        if (facebookData == null) {
            removeSetting(ctx, "FB_ID");
            removeSetting(ctx, "FB_FIRST_NAME");
            removeSetting(ctx, "FB_LAST_NAME");
            removeSetting(ctx, "FB_EMAIL");
            removeSetting(ctx, "FB_PROFILE_PIC");
        } else {
            setSetting(ctx, "FB_ID", facebookData.getString("idFacebook"));
            setSetting(ctx, "FB_FIRST_NAME", facebookData.getString("first_name"));
            setSetting(ctx, "FB_LAST_NAME", facebookData.getString("last_name"));
            setSetting(ctx, "FB_EMAIL", facebookData.getString("email"));
            setSetting(ctx, "FB_PROFILE_PIC", facebookData.getString("profile_pic"));
        }
    }

    /**
     * Counts as connected only when FB_ID is non-empty.
     */
    public boolean isPolaczonyZFB(Context ctx) {
        String facebookId = getSetting(ctx, "FB_ID");
        return !TextUtils.isEmpty(facebookId);
    }

    public String getFacebookID(Context activity) {
        return getSetting(activity, "FB_ID");
    }

    public String getFacebookEmail(Context activity) {
        return getSetting(activity, "FB_EMAIL");
    }

    public String getFacebookPictureUrl(Context activity) {
        return getSetting(activity, "FB_PROFILE_PIC");
    }

    /**
     * With no names stored, this returns a single space.
     */
    public String getFacebookImieINazwisko(Context activity) {
        return getSetting(activity, "FB_FIRST_NAME") + " " + getSetting(activity, "FB_LAST_NAME");
    }


    /**
     * Maps each kind of cached package to its file name prefix and Gson target class.
     */
    public enum TransferType {
        TRASY("trasy_", TrasyPackage.class),
        OBSZARY("obszary_", ObszaryPackage.class),
        /**
         * PUNKTY has an empty prefix and no class; punkty packages are stored under their own
         * per-trasa file names instead.
         */
        PUNKTY("", null),
        RANKINGI("rankingi_", RankingiPackage.class);
        private final String prefixPliku;
        private Class clazz;

        TransferType(String prefixPliku, Class clazz) {
            this.prefixPliku = prefixPliku;
            this.clazz = clazz;
        }

        public String getPrefixPliku() {
            return prefixPliku;
        }

        public Class getClazz() {
            return clazz;
        }

        /**
         * Changes the class on the shared enum constant, which affects every later load of that
         * type.
         */
        public void setClazz(Class clazz) {
            this.clazz = clazz;
        }
    }
}
