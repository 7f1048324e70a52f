/*
 * Fetches game content as JSON from the CMS through CmsConnector: licence, hall of fame, areas,
 * routes, rankings and the points of one route. It caches that JSON locally through DataMgr and,
 * when the package reports new data for the current language, downloads the media files it marks
 * into storage directories given by DataMgr.getLanguageStorageDir. When a JSON step throws, most
 * flows fall back to the cached copy. FileSaver does the per-file work: it deletes stale files,
 * fetches marked ids by type and reports progress. A subclass supplies the progress, error and
 * completion hooks, and the shared updateInProgress flag is cleared as the flows end.
 */
package games.outgo.helper;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import games.outgo.R;
import games.outgo.srv.CmsConnector;
import games.outgo.srv.DataMgr;
import games.outgo.transfer.ArtykulTransfer;
import games.outgo.transfer.GrupaTransfer;
import games.outgo.transfer.HallOfFame;
import games.outgo.transfer.ObszarTransfer;
import games.outgo.transfer.ObszaryPackage;
import games.outgo.transfer.PunktTrasyTransfer;
import games.outgo.transfer.PunktyTrasyPackage;
import games.outgo.transfer.RankingTransfer;
import games.outgo.transfer.RankingiPackage;
import games.outgo.transfer.ScreenType;
import games.outgo.transfer.TrasaTransfer;
import games.outgo.transfer.TrasyPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class DownloadHelper {
    /**
     * Cancel request read only by pobierzPliki, once before each point; points already saved keep
     * their files.
     */
    public boolean stop = false;
    /**
     * This class only ever clears the flag; setting it to true is left to callers through
     * setUpdateInProgress.
     */
    boolean updateInProgress = false;
    /**
     * Used for string resources, DataMgr storage and every CMS call; most flows dereference it
     * without a null check.
     */
    private Context ctx;

    public DownloadHelper(Context ctx) {
        this.ctx = ctx;
    }

    public boolean isUpdateInProgress() {
        return this.updateInProgress;
    }

    public void setUpdateInProgress(boolean updateInProgress) {
        this.updateInProgress = updateInProgress;
    }

    /**
     * Reaches the outer catch only when the error handling inside downloadGrafikiSciezek itself
     * throws, because that method already catches everything in its try. If showing the message
     * also fails, it returns false without printing the first stack trace. Unlike
     * pobierzObrazkiRankingow, it leaves updateInProgress alone.
     */
    private boolean pobierzObrazkiSciezek(TrasyPackage trasy) {
        try {
            return downloadGrafikiSciezek(trasy);
        } catch (Exception e) {
            try {
                if (this.ctx != null) {
                    pokazBlad(this.ctx.getString(R.string.updateExternalStorageError));
                }
            } catch (Exception e2) {
                return false;
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears updateInProgress on both the success path and the failure path, so the rankings flow
     * ends the update whether or not the images arrived. The returned flag is the one from
     * downloadGrafikiRankingow.
     */
    private boolean pobierzObrazkiRankingow(RankingiPackage rp) {
        try {
            boolean downloadGrafikiRankingow = downloadGrafikiRankingow(rp);
            this.updateInProgress = false;
            return downloadGrafikiRankingow;
        } catch (Exception e) {
            this.updateInProgress = false;
            try {
                if (this.ctx != null) {
                    pokazBlad(this.ctx.getString(R.string.updateExternalStorageError));
                }
            } catch (Exception e2) {
                return false;
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the request or parsing throws, and Gson also yields null for null or empty
     * content, so callers must handle null. It shows the start progress but never dismisses it.
     */
    public ArtykulTransfer pobierzLicencje() {
        CmsConnector cms = new CmsConnector();
        try {
            showProgress("", "Start!", 0, 3);
            String licencjaJson = cms.getLicencjaJSon(this.ctx);
            return new Gson().fromJson(licencjaJson, ArtykulTransfer.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like pobierzLicencje but asks for the hall of fame of the game idGry, with the same
     * null outcomes.
     */
    public HallOfFame pobierzHallOfFame(long idGry) {
        CmsConnector cms = new CmsConnector();
        try {
            showProgress("", "Start!", 0, 3);
            String hallOfFameJson = cms.getHallOfFameJSon(this.ctx, idGry);
            return new Gson().fromJson(hallOfFameJson, HallOfFame.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public RankingiPackage pobierzWszystkieRankingi() {
        // Locks on the application context rather than on this helper, so calls from helpers that
        // share one application are serialized. The lock is held through the network request, the
        // local save and any image downloads.
        synchronized (this.ctx.getApplicationContext()) {
            CmsConnector cms = new CmsConnector();
            try {
                showProgress("", "Start!", 0, 3);
                Gson gson = new Gson();
                String lang = DataMgr.getInstance().getLanguage(this.ctx);
                String rankingJson = cms.getWszystkieRankingiJSon(this.ctx);
                RankingiPackage rp = gson.fromJson(rankingJson, RankingiPackage.class);
                // An empty package stands in for null JSON, so later steps still run and still
                // write a cache file.
                if (rp == null) {
                    rp = new RankingiPackage();
                }
                // Copies the list into a new ArrayList. If getRankingi returns null, the copy
                // throws and the method falls back to the cache.
                rp.setRankingi(new ArrayList<>(rp.getRankingi()));
                // Re-serializing the parsed object writes Gson's compact form, which holds only
                // the fields RankingiPackage declares. That is the copy the fallback below reads
                // back.
                String jsonMinified = gson.toJson(rp);
                // The cache is written before the storage check, so it is updated even when the
                // check fails and null is returned.
                DataMgr.getInstance().saveJSONLokalnie(this.ctx, jsonMinified, DataMgr.TransferType.RANKINGI);
                System.out.println("Okrojone rankingi do zapisu " + jsonMinified);
                if (!DataMgr.isExternalStorageWritable()) {
                    pokazBlad(this.ctx.getString(R.string.updateExternalStorageError));
                    this.updateInProgress = false;
                    return null;
                }
                // The count is taken before the package is handed to DataMgr.zapiszRankingi.
                // Images are fetched only when it is above zero, and pobranoJsona fires before
                // they start.
                long iloscNowych = rp.getIloscDanychDoPobraniaAktualizacji(this.ctx, lang);
                DataMgr.getInstance().zapiszRankingi(this.ctx, rp);
                pobranoJsona();
                if (iloscNowych > 0) {
                    pobierzObrazkiRankingow(rp);
                }
                return rp;
            } catch (Exception e) {
                this.updateInProgress = false;
                // fall back to the locally cached rankings
                RankingiPackage rp = DataMgr.getInstance().loadZPlikuLokalnego(this.ctx, DataMgr.TransferType.RANKINGI);
                if (rp != null) {
                    DataMgr.getInstance().zapiszRankingi(this.ctx, rp);
                    pobranoJsona();
                    return rp;
                }
                try {
                    pokazBlad(this.ctx.getString(R.string.blad_pobierania_plikow_graficznych_do_opisow_tras));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
                pobranoJsona();
                return null;
            }
        }
    }

    /**
     * Variant that loads areas and routes in one pass and reports through
     * pobranoAktualizacjeSciezek instead of returning a value. On success it leaves
     * updateInProgress set.
     */
    public void pobierzSciezkiIFotki2() {
        CmsConnector cms = new CmsConnector();
        try {
            showProgress("", "Start!", 0, 3);
            Gson gson = new Gson();
            String lang = DataMgr.getInstance().getLanguage(this.ctx);
            ObszaryPackage op;
            // Areas get their own try, so an area failure only yields an empty ObszaryPackage and
            // the routes still load. The raw server JSON is cached before parsing, not the
            // re-serialized form.
            try {
                String obszaryJson = cms.getObszaryJSon(this.ctx);
                DataMgr.getInstance().saveJSONLokalnie(this.ctx, obszaryJson, DataMgr.TransferType.OBSZARY);
                op = gson.fromJson(obszaryJson, ObszaryPackage.class);
            } catch (Exception e) {
                e.printStackTrace();
                op = null;
            }
            if (op == null) {
                op = new ObszaryPackage();
            }
            TrasyPackage tp = gson.fromJson(cms.getSciezkiJSon(this.ctx), TrasyPackage.class);
            if (tp == null) {
                tp = new TrasyPackage();
            }
            // Routes, like rankings, are copied to an ArrayList and cached in Gson's compact form.
            // An exception from here on drops into the outer catch.
            tp.setTrasy(new ArrayList<>(tp.getTrasy()));
            String jsonMinified = gson.toJson(tp);
            DataMgr.getInstance().saveJSONLokalnie(this.ctx, jsonMinified, DataMgr.TransferType.TRASY);
            System.out.println("Okrojone trasy do zapisu " + jsonMinified + " size: " + jsonMinified);
            if (!DataMgr.isExternalStorageWritable()) {
                pokazBlad(this.ctx.getString(R.string.updateExternalStorageError));
                this.updateInProgress = false;
                return;
            }
            // Area images come before route images. Each set is fetched only when its own package
            // reports new data for the current language.
            if (op.getIloscDanychDoPobraniaAktualizacji(this.ctx, lang) > 0) {
                downloadGrafikiObszarow(op);
            }
            if (tp.getIloscDanychDoPobraniaAktualizacji(this.ctx, lang) > 0) {
                pobierzObrazkiSciezek(tp);
            }
            // The completion hook fires before the areas are published to DataMgr.
            pobranoAktualizacjeSciezek(tp);
            DataMgr.getInstance().setObszaryPackage(op);
        } catch (Exception e) {
            this.updateInProgress = false;
            // fall back to the locally cached routes and areas
            TrasyPackage tp = DataMgr.getInstance().loadZPlikuLokalnego(this.ctx, DataMgr.TransferType.TRASY);
            if (tp != null) {
                DataMgr.getInstance().setTrasyPackage(tp);
            }
            ObszaryPackage op = DataMgr.getInstance().loadZPlikuLokalnego(this.ctx, DataMgr.TransferType.OBSZARY);
            if (op != null) {
                DataMgr.getInstance().setObszaryPackage(op);
            }
            if (op == null || tp == null) {
                try {
                    pokazBlad(this.ctx.getString(R.string.blad_pobierania_plikow_graficznych_do_opisow_tras));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
            } else {
                pobranoAktualizacjeSciezek(tp);
            }
        }
    }

    /**
     * Returns the route package and leaves its publication to the caller. Only the fallback path
     * stores it in DataMgr through setTrasyPackage. Unlike pobierzSciezkiIFotki2, the
     * storage-check failure returns null without touching updateInProgress.
     */
    public TrasyPackage pobierzSciezkiIFotki() {
        CmsConnector cms = new CmsConnector();
        try {
            showProgress("", "Start!", 0, 3);
            Gson gson = new Gson();
            String lang = DataMgr.getInstance().getLanguage(this.ctx);
            String trasyJSon = cms.getSciezkiJSon(this.ctx);
            TrasyPackage tp = gson.fromJson(trasyJSon, TrasyPackage.class);
            if (tp == null) {
                tp = new TrasyPackage();
            }
            tp.setTrasy(new ArrayList<>(tp.getTrasy()));
            String jsonMinified = gson.toJson(tp);
            DataMgr.getInstance().saveJSONLokalnie(this.ctx, jsonMinified, DataMgr.TransferType.TRASY);
            System.out.println("Okrojone trasy do zapisu " + jsonMinified + " size: " + jsonMinified);
            if (!DataMgr.isExternalStorageWritable()) {
                pokazBlad(this.ctx.getString(R.string.updateExternalStorageError));
                return null;
            }
            // Route media is fetched only when there is new data for the current language. A false
            // result from pobierzObrazkiSciezek does not change the returned package.
            if (tp.getIloscDanychDoPobraniaAktualizacji(this.ctx, lang) > 0) {
                pobierzObrazkiSciezek(tp);
            }
            return tp;
        } catch (Exception e) {
            TrasyPackage trasyPackage = DataMgr.getInstance().loadZPlikuLokalnego(this.ctx, DataMgr.TransferType.TRASY);
            if (trasyPackage != null) {
                DataMgr.getInstance().setTrasyPackage(trasyPackage);
                return trasyPackage;
            }
            try {
                pokazBlad(this.ctx.getString(R.string.blad_pobierania_plikow_graficznych_do_opisow_tras));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same flow as the area half of pobierzSciezkiIFotki2, but a fetch failure here falls back to
     * the cache instead of to an empty package. On success the parsed package is published through
     * setObszaryPackage.
     */
    public ObszaryPackage pobierzObszary() {
        CmsConnector cms = new CmsConnector();
        try {
            showProgress("", "Start!", 0, 3);
            Gson gson = new Gson();
            String lang = DataMgr.getInstance().getLanguage(this.ctx);
            String obszaryJSon = cms.getObszaryJSon(this.ctx);
            // The raw JSON is written before parsing, so the cache holds exactly what the server
            // sent.
            DataMgr.getInstance().saveJSONLokalnie(this.ctx, obszaryJSon, DataMgr.TransferType.OBSZARY);
            ObszaryPackage obszaryPackage = gson.fromJson(obszaryJSon, ObszaryPackage.class);
            if (obszaryPackage == null) {
                obszaryPackage = new ObszaryPackage();
            }
            if (!DataMgr.isExternalStorageWritable()) {
                pokazBlad(this.ctx.getString(R.string.updateExternalStorageError));
                return null;
            }
            if (obszaryPackage.getIloscDanychDoPobraniaAktualizacji(this.ctx, lang) > 0) {
                downloadGrafikiObszarow(obszaryPackage);
            }
            DataMgr.getInstance().setObszaryPackage(obszaryPackage);
            return obszaryPackage;
        } catch (Exception e) {
            ObszaryPackage obszaryPackage = DataMgr.getInstance().loadZPlikuLokalnego(this.ctx, DataMgr.TransferType.OBSZARY);
            if (obszaryPackage != null) {
                DataMgr.getInstance().setObszaryPackage(obszaryPackage);
                return obszaryPackage;
            }
            try {
                pokazBlad(this.ctx.getString(R.string.blad_pobierania_plikow_graficznych_do_opisow_tras));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs areas, routes and rankings one after another. Each step resets the progress display to
     * 0 of 3. pobranoAktualizacjeSciezek fires only when all three return non-null, while the flag
     * is cleared and progress dismissed in every case.
     */
    public void pobierzAktualizacje() {
        ObszaryPackage obsPkg = pobierzObszary();
        TrasyPackage trasyPkg = pobierzSciezkiIFotki();
        RankingiPackage rp = pobierzWszystkieRankingi();
        if (!(obsPkg == null || trasyPkg == null || rp == null)) {
            pobranoAktualizacjeSciezek(trasyPkg);
        }
        this.updateInProgress = false;
        dismissProgress();
    }

    /**
     * One FileSaver serves all routes, so its progress counter runs from 1 up to the package total
     * across routes. For each route, setIdTrasy points it at that route's directory; it must come
     * before the deletion, which needs the directory.
     */
    private boolean downloadGrafikiSciezek(TrasyPackage trasy) {
        try {
            ScreenType screenType = DataMgr.getInstance().getScreenType(this.ctx);
            FileSaver fileSaver = new FileSaver(DataMgr.TransferType.TRASY, trasy.getLiczbaPlikowDoPobrania(), screenType);
            for (TrasaTransfer trasa : trasy.getTrasy()) {
                // Ids the package marks for download for this route. If the map has no entry, save
                // throws on the null list when it has ids, and the catch reports an error and
                // returns false.
                List<String> idkiDoPobrania = trasy.getMapaPlikiDoPobrania().get(trasa);
                // The full set of this route's file ids. Files in the route directory whose base
                // name is not on it are deleted before any download.
                List<String> idkiPlikowTrasy = new ArrayList<>();
                idkiPlikowTrasy.addAll(trasa.getIdkiPlikowZdjec());
                idkiPlikowTrasy.addAll(trasa.getIdkiAudioDoPobrania());
                idkiPlikowTrasy.addAll(trasa.getIdkiPlikowAktorow());
                idkiPlikowTrasy.addAll(trasa.getIdkiPlikowTel());
                idkiPlikowTrasy.addAll(trasa.getIdkiPlikowAudioWstepu());
                fileSaver.setIdTrasy(trasa.getId());
                fileSaver.setIdkiWszystkichPlikowDoPobrania(idkiDoPobrania);
                fileSaver.usunPlikiNiebedaceNaLiscie(idkiPlikowTrasy);
                // Intro audio goes through the same endpoint as route audio, and actor and tel
                // images through the route photo endpoint.
                fileSaver.save(trasa.getIdkiAudioDoPobrania(), FileType.AUDIO_TRASY);
                fileSaver.save(trasa.getIdkiPlikowAudioWstepu(), FileType.AUDIO_TRASY);
                fileSaver.save(trasa.getIdkiPlikowZdjec(), FileType.FOTO_TRASY);
                fileSaver.save(trasa.getIdkiPlikowAktorow(), FileType.FOTO_TRASY);
                fileSaver.save(trasa.getIdkiPlikowTel(), FileType.FOTO_TRASY);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            pokazBlad(this.ctx.getString(R.string.blad_pobierania_plikow_graficznych_do_opisow_tras));
            return false;
        }
    }

    private boolean downloadGrafikiRankingow(RankingiPackage rp) {
        try {
            List<RankingTransfer> rankingi = rp.getRankingi();
            ScreenType screenType = DataMgr.getInstance().getScreenType(this.ctx);
            FileSaver fileSaver = new FileSaver(DataMgr.TransferType.RANKINGI, rp.getLiczbaPlikowDoPobrania(), screenType);
            // Builds one union of ranking and group graphic ids across every ranking, then prunes
            // the shared rankings directory once before any download.
            List<String> idkiPlikowRankingow = new ArrayList<>();
            for (RankingTransfer ranking : rankingi) {
                idkiPlikowRankingow.addAll(ranking.getIdkiPlikowGrafiki());
                for (GrupaTransfer grupa : ranking.getGrupy()) {
                    idkiPlikowRankingow.addAll(grupa.getIdkiPlikowGrafiki());
                }
            }
            fileSaver.usunPlikiNiebedaceNaLiscie(idkiPlikowRankingow);
            for (RankingTransfer ranking : rankingi) {
                // Group graphics are filtered by their parent ranking's marked list, since only
                // rankings have map entries.
                fileSaver.setIdkiWszystkichPlikowDoPobrania(rp.getMapaPlikiDoPobrania().get(ranking));
                fileSaver.save(ranking.getIdkiPlikowGrafiki(), FileType.GRAFIKA_RANKINGU);
                for (GrupaTransfer grupa : ranking.getGrupy()) {
                    fileSaver.save(grupa.getIdkiPlikowGrafiki(), FileType.GRAFIKA_GRUPY);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            pokazBlad(this.ctx.getString(R.string.blad_pobierania_plikow_graficznych_do_opisow_tras));
            return false;
        }
    }

    private boolean downloadGrafikiObszarow(ObszaryPackage op) {
        try {
            ScreenType screenType = DataMgr.getInstance().getScreenType(this.ctx);
            // The union of photo and icon ids of every area. Pruning repeats for each area with
            // the same union, so files saved for earlier areas stay, because their base names come
            // from ids in that union.
            List<String> idkiPlikowObszarow = new ArrayList<>();
            for (ObszarTransfer obszar : op.getObszaryTransfer()) {
                idkiPlikowObszarow.addAll(obszar.getIdkiPlikowFoto());
                idkiPlikowObszarow.addAll(obszar.getIdkiPlikowIkon());
            }
            FileSaver fileSaver = new FileSaver(DataMgr.TransferType.OBSZARY, op.getLiczbaPlikowDoPobrania(), screenType);
            for (ObszarTransfer obszar : op.getObszaryTransfer()) {
                fileSaver.setIdkiWszystkichPlikowDoPobrania(op.getMapaPlikiDoPobrania().get(obszar));
                fileSaver.usunPlikiNiebedaceNaLiscie(idkiPlikowObszarow);
                fileSaver.save(obszar.getIdkiPlikowFoto(), FileType.GRAFIKA_OBSZARU);
                fileSaver.save(obszar.getIdkiPlikowIkon(), FileType.GRAFIKA_OBSZARU);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            pokazBlad(this.ctx.getString(R.string.blad_pobierania_plikow_graficznych_do_opisow_tras));
            return false;
        }
    }

    /**
     * Fetches and caches one route's points. The raw JSON is written by
     * savePunktyTrasyJSONLokalnie, and zapiszPlikPunktowTrasy also stores it with the language,
     * but only when it parsed to a non-null package. Every path ends with updateInProgress
     * cleared, either here or inside pobierzPliki.
     */
    public void pobierzPunktyZPlikami(TrasaTransfer trasa) {
        CmsConnector cms = new CmsConnector();
        try {
            String lang = DataMgr.getInstance().getLanguage(this.ctx);
            String punktySciezki = cms.getPunktySciezkiJSon(trasa.getId(), this.ctx);
            Log.d(getClass().getName(), "Pobrano dane sciezki " + trasa.getName() + " -> \n" + punktySciezki);
            DataMgr.getInstance().savePunktyTrasyJSONLokalnie(this.ctx, trasa, punktySciezki);
            PunktyTrasyPackage ptp = new Gson().fromJson(punktySciezki, PunktyTrasyPackage.class);
            if (ptp == null) {
                ptp = new PunktyTrasyPackage();
            } else {
                DataMgr.getInstance().zapiszPlikPunktowTrasy(this.ctx, trasa, punktySciezki, lang);
            }
            // The hook gets the package, or an empty one, before the storage check, so listeners
            // see the points even if no files can be written.
            pobranoDanePunktowSciezki(ptp);
            if (!DataMgr.isExternalStorageWritable()) {
                pokazBlad(this.ctx.getString(R.string.updateExternalStorageError));
                this.updateInProgress = false;
                return;
            }
            // Uses the same above-zero test as the other flows. Zero means nothing new, so the
            // flag is cleared without any download.
            double iloscPlikow = ptp.getIloscDanychDoPobraniaAktualizacji(this.ctx, lang);
            Log.d(getClass().getName(), "Ilość danych do pobrania: " + iloscPlikow);
            if (iloscPlikow > 0.0d) {
                pobierzPliki(trasa, ptp);
            } else {
                this.updateInProgress = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.updateInProgress = false;
            pokazBlad(this.ctx.getString(R.string.nie_pobrano_tras));
        }
    }

    /**
     * Downloads media point by point into the route's points directory. Stopping, finishing and
     * failing all dismiss the progress and clear updateInProgress. An exception ends the loop, and
     * points already handled keep their files.
     */
    private void pobierzPliki(TrasaTransfer trasa, PunktyTrasyPackage pakiet) {
        ScreenType screenType = DataMgr.getInstance().getScreenType(this.ctx);
        try {
            List<PunktTrasyTransfer> punkty = pakiet.getPunkty();
            // download points in route order
            Collections.sort(punkty, new Comparator<PunktTrasyTransfer>() {
                @Override
                public int compare(PunktTrasyTransfer o1, PunktTrasyTransfer o2) {
                    return o1.getIdx() - o2.getIdx();
                }
            });
            // Collected from every point, so pruning for one point never deletes files that belong
            // to another point in the same directory.
            List<String> idkiPlikowPunktow = zorganizujPotrzebneIdkiPlikowPunktow(pakiet);
            FileSaver fileSaver = new FileSaver(DataMgr.TransferType.PUNKTY, pakiet.getLiczbaPlikowDoPobrania(), screenType);
            for (PunktTrasyTransfer punkt : punkty) {
                if (this.stop) {
                    dismissProgress();
                    this.updateInProgress = false;
                    return;
                }
                List<String> idkiDoPobrania = pakiet.getMapaPlikiDoPobrania().get(punkt);
                // Points without marked ids are skipped completely, pruning included. When no
                // point has any, the directory is never pruned.
                if (idkiDoPobrania != null && idkiDoPobrania.size() > 0) {
                    fileSaver.setIdTrasy(trasa.getId());
                    // The point must be set before save, because the point-level fetches in
                    // getFileBytes read its id, and its puzzle type for extra content.
                    fileSaver.setPunkt(punkt);
                    fileSaver.setIdkiWszystkichPlikowDoPobrania(idkiDoPobrania);
                    fileSaver.usunPlikiNiebedaceNaLiscie(idkiPlikowPunktow);
                    fileSaver.save(punkt.getIdkiPlikowZdjec(), FileType.FOTO_PUNKTU);
                    fileSaver.save(punkt.getIdkiPlikowZdjecPrzedmiotu(), FileType.FOTO_PRZEDMIOTU);
                    fileSaver.save(punkt.getIdkiPlikowAudio(), FileType.AUDIO_PUNKTU);
                    fileSaver.save(punkt.getIdkiPlikowAudioPrzedmiotu(), FileType.AUDIO_PRZEDMIOTU);
                    fileSaver.save(punkt.getIdkiPlikowMapWewnetrznych(), FileType.FOTO_MAP_WEWNETRZNYCH);
                    fileSaver.save(punkt.getIdkiPlikowZawartosciDodatkowej(), FileType.ZAWARTOSC_DODATKOWA);
                }
            }
            dismissProgress();
            this.updateInProgress = false;
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            this.updateInProgress = false;
        }
    }

    /**
     * Returns the flat id list of all six point file kinds, keeping duplicates. That is harmless,
     * because it is used only for membership checks.
     */
    private List<String> zorganizujPotrzebneIdkiPlikowPunktow(PunktyTrasyPackage pakiet) {
        List<String> idkiPlikow = new ArrayList<>();
        for (PunktTrasyTransfer punkt : pakiet.getPunkty()) {
            idkiPlikow.addAll(punkt.getIdkiPlikowZdjec());
            idkiPlikow.addAll(punkt.getIdkiPlikowAudioPrzedmiotu());
            idkiPlikow.addAll(punkt.getIdkiPlikowZawartosciDodatkowej());
            idkiPlikow.addAll(punkt.getIdkiPlikowZdjecPrzedmiotu());
            idkiPlikow.addAll(punkt.getIdkiPlikowAudio());
            idkiPlikow.addAll(punkt.getIdkiPlikowMapWewnetrznych());
        }
        return idkiPlikow;
    }

    /**
     * Subclass hooks. pokazBlad receives resource text for errors, showProgress gets a current
     * count and a maximum, and the pobrano methods signal that a download stage has finished.
     */
    protected abstract void dismissProgress();

    protected abstract void pobranoAktualizacjeSciezek(TrasyPackage trasyPackage);

    protected abstract void pobranoDanePunktowSciezki(PunktyTrasyPackage punktyTrasyPackage);

    protected abstract void pobranoJsona();

    protected abstract void pokazBlad(String message);

    protected abstract void showProgress(String title, String message, int progress, int max);

    /**
     * Picks the CmsConnector endpoint in getFileBytes. Route and point kinds need idTrasy, point
     * kinds also need the point, and area, group and ranking graphics need neither.
     */
    enum FileType {
        AUDIO_TRASY,
        ZAWARTOSC_DODATKOWA,
        FOTO_MAP_WEWNETRZNYCH,
        AUDIO_PRZEDMIOTU,
        AUDIO_PUNKTU,
        FOTO_PRZEDMIOTU,
        FOTO_PUNKTU,
        GRAFIKA_OBSZARU,
        GRAFIKA_RANKINGU,
        GRAFIKA_GRUPY,
        FOTO_TRASY
    }

    /**
     * Holds the state of one download pass: the target directory, the ids allowed for download and
     * a running count used for progress. It shares its outer helper's context and showProgress
     * hook.
     */
    class FileSaver {
        private final CmsConnector cms = new CmsConnector();
        /**
         * Fixed in the constructor for areas and rankings, and replaced by setIdTrasy for routes
         * and points. For any other transfer type it stays null, and pruning would then throw.
         */
        File katalogPlikowTrasy;
        /**
         * Counts only files actually written by this saver, never skipped ids.
         */
        int idx = 0;
        private Long idTrasy;
        private List<String> idkiWszystkichPlikowDoPobrania;
        private DataMgr.TransferType jsonType;
        private final int liczbaPlikowDoPobrania;
        private PunktTrasyTransfer punkt;
        private final ScreenType screenType;

        FileSaver(DataMgr.TransferType type, int liczbaPlikowDoPobrania, ScreenType screenType) {
            this.jsonType = type;
            this.liczbaPlikowDoPobrania = liczbaPlikowDoPobrania;
            this.screenType = screenType;
            if (this.jsonType == DataMgr.TransferType.OBSZARY) {
                this.katalogPlikowTrasy = DataMgr.getInstance().getLanguageStorageDir(DownloadHelper.this.ctx, DataMgr.PLIKI_OBSZAROW_DIR);
            }
            if (this.jsonType == DataMgr.TransferType.RANKINGI) {
                this.katalogPlikowTrasy = DataMgr.getInstance().getLanguageStorageDir(DownloadHelper.this.ctx, DataMgr.PLIKI_RANKINGOW_DIR);
            }
        }

        /**
         * Precondition: setIdkiWszystkichPlikowDoPobrania was given a non-null list whenever idki
         * is non-empty. A null or empty idki does nothing. A null from getFileBytes is neither
         * saved nor counted.
         */
        public void save(List<String> idki, FileType fileType) throws Exception {
            if (idki != null && idki.size() > 0) {
                for (String s : idki) {
                    // only files marked for download are fetched
                    if (this.idkiWszystkichPlikowDoPobrania.contains(s)) {
                        byte[] fileBytes = getFileBytes(fileType, s);
                        if (fileBytes != null) {
                            // Stores under the id's text before its first dot plus ".file". For
                            // example, "abc.jpg" becomes "abc.file", and an id without a dot keeps
                            // its whole text.
                            DataMgr.saveFile(fileBytes, s.split("\\.")[0] + ".file", this.katalogPlikowTrasy);
                            this.idx++;
                            DownloadHelper.this.showProgress("", "", this.idx, this.liczbaPlikowDoPobrania);
                        }
                    }
                }
            }
        }

        /**
         * Route-level and point-level kinds send the current idTrasy. Photo and graphic kinds also
         * send the screen type, and point kinds send the point id as a string. A kind with no
         * branch returns null, so save skips it.
         */
        private byte[] getFileBytes(FileType fileType, String id) throws Exception {
            if (fileType == FileType.AUDIO_TRASY) {
                return this.cms.getAudioTrasy(DownloadHelper.this.ctx, this.idTrasy, id);
            }
            if (fileType == FileType.FOTO_TRASY) {
                return this.cms.getFotkaTrasy(DownloadHelper.this.ctx, this.idTrasy, id, this.screenType);
            }
            if (fileType == FileType.ZAWARTOSC_DODATKOWA) {
                return this.cms.getZawartoscDodatkowaPunktu(DownloadHelper.this.ctx, this.idTrasy, id, this.screenType, "" + this.punkt.getId(), this.punkt.getTypZagadki());
            }
            if (fileType == FileType.FOTO_MAP_WEWNETRZNYCH) {
                return this.cms.getGrafikeMapyWewnetrznej(DownloadHelper.this.ctx, this.idTrasy, id, this.screenType, "" + this.punkt.getId());
            }
            if (fileType == FileType.AUDIO_PRZEDMIOTU) {
                return this.cms.getAudioPrzedmiotu(DownloadHelper.this.ctx, this.idTrasy, id, "" + this.punkt.getId());
            }
            if (fileType == FileType.AUDIO_PUNKTU) {
                return this.cms.getAudioPunktu(DownloadHelper.this.ctx, this.idTrasy, id, "" + this.punkt.getId());
            }
            if (fileType == FileType.FOTO_PRZEDMIOTU) {
                return this.cms.getFotkaPrzedmiotu(DownloadHelper.this.ctx, this.idTrasy, id, this.screenType, "" + this.punkt.getId());
            }
            if (fileType == FileType.FOTO_PUNKTU) {
                return this.cms.getFotkaPunktu(DownloadHelper.this.ctx, this.idTrasy, id, this.screenType, "" + this.punkt.getId());
            }
            if (fileType == FileType.GRAFIKA_OBSZARU) {
                return this.cms.getGrafikaObszaru(DownloadHelper.this.ctx, id, this.screenType);
            }
            if (fileType == FileType.GRAFIKA_GRUPY) {
                return this.cms.getGrafikaGrupy(DownloadHelper.this.ctx, id, this.screenType);
            }
            if (fileType == FileType.GRAFIKA_RANKINGU) {
                return this.cms.getGrafikaRankingu(DownloadHelper.this.ctx, id, this.screenType);
            }
            return null;
        }

        // deletes files whose base name (without extension) is not on the list
        public void usunPlikiNiebedaceNaLiscie(List<String> zbiorPlikow) {
            File[] ls_files = this.katalogPlikowTrasy.listFiles();
            if (ls_files != null) {
                for (File file : ls_files) {
                    boolean naLiscie = false;
                    for (String id : zbiorPlikow) {
                        if (id.split("\\.")[0].equalsIgnoreCase(file.getName().split("\\.")[0])) {
                            naLiscie = true;
                        }
                    }
                    if (!naLiscie) {
                        file.delete();
                    }
                }
            }
        }

        /**
         * Sets the route id for the fetches and, for route or point savers only, switches the
         * directory to the route id joined with the matching DataMgr suffix.
         */
        public void setIdTrasy(Long idTrasy) {
            this.idTrasy = idTrasy;
            if (this.jsonType == DataMgr.TransferType.TRASY) {
                this.katalogPlikowTrasy = DataMgr.getInstance().getLanguageStorageDir(DownloadHelper.this.ctx, idTrasy + DataMgr.PLIKI_TRASY_DIR);
            }
            if (this.jsonType == DataMgr.TransferType.PUNKTY) {
                this.katalogPlikowTrasy = DataMgr.getInstance().getLanguageStorageDir(DownloadHelper.this.ctx, idTrasy + DataMgr.PLIKI_PUNKTOW_DIR);
            }
        }

        /**
         * Keeps the caller's list as given. Only ids on it are downloaded by save.
         */
        public void setIdkiWszystkichPlikowDoPobrania(List<String> idkiWszystkichPlikowDoPobrania) {
            this.idkiWszystkichPlikowDoPobrania = idkiWszystkichPlikowDoPobrania;
        }

        public void setPunkt(PunktTrasyTransfer punkt) {
            this.punkt = punkt;
        }
    }
}
