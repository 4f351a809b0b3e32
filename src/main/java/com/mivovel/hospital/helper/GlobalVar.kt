/*
 * Keeps app-wide settings and session data in Hawk key-value storage through companion-object
 * properties: each getter reads its key with a fallback default and each setter writes straight
 * back, so no value is held in memory between calls. Hawk must be initialized before any of these
 * properties is read or written. getInstance lazily creates the single GlobalVar holding a
 * Context, and only the private JSON loader reaches that Context through instance!!, so
 * getInstance must have run before it. clearALL wipes session keys, while language, room, printer
 * list and printer name settings survive it.
 */
package com.mivovel.hospital.helper

import android.content.Context

import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.mivovel.hospital.R
import com.mivovel.hospital.helper.Constant.Companion.DATA_CONFIG_HOSPITAL
import com.mivovel.hospital.helper.Constant.Companion.DATA_CONFIG_LANGUAGE
import com.mivovel.hospital.helper.Constant.Companion.DATA_PRINTER
import com.mivovel.hospital.helper.Constant.Companion.LANG_CODE
import com.mivovel.hospital.helper.Constant.Companion.PREF_IS_CONNECT_PRINTER
import com.mivovel.hospital.helper.Constant.Companion.PREF_IS_CONNECT_SUNMI
import com.mivovel.hospital.helper.Constant.Companion.PREF_PARAMETERS
import com.mivovel.hospital.helper.Constant.Companion.PREF_PRINTER_NAME
import com.mivovel.hospital.helper.Constant.Companion.PREF_PROFILE
import com.mivovel.hospital.helper.Constant.Companion.PREF_SERVER_MODE
import com.mivovel.hospital.helper.Constant.Companion.PREF_USER_TOKEN
import com.mivovel.hospital.helper.Constant.Companion.PREF_ZONE_LINK
import com.mivovel.hospital.helper.Constant.Companion.ROOMNAME
import com.mivovel.hospital.helper.Constant.Companion.SERVER_PRODUCTION
import com.mivovel.hospital.helper.Constant.Companion.STATUS_PRINTER
import com.mivovel.hospital.helper.Constant.Companion.STATUS_RE_LOGIN
import com.mivovel.hospital.helper.Constant.Companion.VERSION
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.DataConfigLanguageHospital
import com.mivovel.hospital.models.DetailSuccess
import com.mivovel.hospital.models.Input
import com.mivovel.hospital.models.InputWarning
import com.mivovel.hospital.models.LanguageConfig
import com.mivovel.hospital.models.Login
import com.mivovel.hospital.models.M_InputData
import com.mivovel.hospital.models.Main
import com.mivovel.hospital.models.Print
import com.mivovel.hospital.models.Printer
import com.mivovel.hospital.models.receive.M_Login
import com.mivovel.hospital.models.receive.M_Parameters
import com.mivovel.hospital.models.receive.StationList

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import timber.log.Timber

/**
 * Only carries the Context; every other member sits in the companion object and is reached without
 * an instance.
 */
class GlobalVar(private val context: Context) {

    companion object {

        /**
         * Public and mutable, so any caller can replace or null it; getInstance only builds a new
         * one while it is null, so the Context from the first call is the one kept.
         */
        var instance: GlobalVar? = null

        fun getInstance(context: Context): GlobalVar {
            if (instance == null){
                instance = GlobalVar(context)
                Timber.e("getInstance : null")
            }

            Timber.e("getInstance : not null")
            return instance!!
        }

        /**
         * Reads back an empty string when no token is stored, including after delUserToken or
         * clearALL removes the key.
         */
        var userToken: String
            get() = Hawk.get(PREF_USER_TOKEN, "")
            set(userToken) {
                Hawk.put(PREF_USER_TOKEN, userToken)
            }

        fun delUserToken() {
            Hawk.delete(PREF_USER_TOKEN)
        }


        var isConnectPrinter: Boolean
            get() = Hawk.get(PREF_IS_CONNECT_PRINTER, false)
            set(value) {
                Hawk.put(PREF_IS_CONNECT_PRINTER, value)
            }

        var isConnectPrinterSunmi: Boolean
            get() = Hawk.get(PREF_IS_CONNECT_SUNMI, false)
            set(value) {
                Hawk.put(PREF_IS_CONNECT_SUNMI, value)
            }

        fun delIsConnectPrinter() {
            Hawk.delete(PREF_IS_CONNECT_PRINTER)
        }

        /**
         * When nothing is stored, the getter returns a placeholder M_Login with empty strings, the
         * two numeric arguments set to 1 and an empty station list, so callers never get null.
         */
        var profile: M_Login
            set(profile) {
                Hawk.put(PREF_PROFILE, profile)
            }
            get() {
                val stn = ArrayList<StationList>()
                return Hawk.get(PREF_PROFILE,
                    M_Login( "","","","","","",
                            "",1,1,"","",
                            "","",stn))
            }

        fun delProfile() {
            Hawk.delete(PREF_PROFILE)
        }

        /**
         * Falls back to a default-constructed M_Parameters when the key is absent, for example
         * after delParameters.
         */
        var parameters: M_Parameters
            get() = Hawk.get(PREF_PARAMETERS, M_Parameters())
            set(parameters) {
                Hawk.put(PREF_PARAMETERS, parameters)
            }

        var roomName: String
            get() = Hawk.get(ROOMNAME,"")
            set(roomName) {
                Hawk.put(ROOMNAME, roomName)
            }

        fun delParameters() {
            Hawk.delete(PREF_PARAMETERS)
        }

        /**
         * Unset or deleted, the mode reads as SERVER_PRODUCTION, so clearALL puts the app back on
         * that mode.
         */
        var serverMode: String
            get() = Hawk.get(PREF_SERVER_MODE, SERVER_PRODUCTION)
            set(serverMode) {
                Hawk.put(PREF_SERVER_MODE, serverMode)
            }

        fun delServerMode() {
            Hawk.delete(PREF_SERVER_MODE)
        }

        /**
         * Defaults to "th" and is not removed by clearALL, so the chosen language outlives a
         * reset.
         */
        var langCode: String
            get() = Hawk.get(LANG_CODE, "th")
            set(langCode) {
                Hawk.put(LANG_CODE,langCode)
            }

        fun delLangCode() {
            Hawk.delete(LANG_CODE)
        }

        var versionLanguageConfig: String
            get() = Hawk.get(VERSION,"")
            set(version) {
                Hawk.put(VERSION,version)
            }

        /**
         * Default holds a single LanguageConfig of four empty strings, so a list read on a fresh
         * install has one entry rather than none.
         */
        var dataHospital: DataConfigLanguageHospital
            set(dataConfigLanguageHospital) {
                Hawk.put(DATA_CONFIG_HOSPITAL,dataConfigLanguageHospital)
            }
            get() {
                return Hawk.get(DATA_CONFIG_HOSPITAL,
                            DataConfigLanguageHospital(
                            arrayListOf(
                            LanguageConfig("","",
                                                 "","")))
                )
            }

        /**
         * Default is a two-entry list whose first printer is flagged true and second false; the
         * setter replaces the whole stored list.
         */
        var dataPrinter: ArrayList<Printer>
            get() = Hawk.get(DATA_PRINTER,arrayListOf(Printer("Bixolon",true),
                                                     Printer("SunmiK1",false)))
            set(dataPrinter) {
                Hawk.put(DATA_PRINTER,dataPrinter)
            }

        /**
         * Default fills every section with empty strings, so text lookups before any language data
         * is saved yield "" instead of null.
         */
        var dataLanguage: DataConfigLanguage
            set(dataConfigLanguage) {
                Hawk.put(DATA_CONFIG_LANGUAGE,dataConfigLanguage)
            }
            get() {
                return Hawk.get(DATA_CONFIG_LANGUAGE,
                            DataConfigLanguage("",Login("","","","",
                                                     "","","","",
                                                     "","",""),
                                                Input("","","","",
                                                        "","","","",
                                                        "","","","",
                                                        "",""),
                                                InputWarning("","",""),
                                                Main("","","","",
                                                        "","","","",
                                                        "","","","",
                                                        "","","",""),
                                                DetailSuccess("","","","",""),
                                                Print("","","","",
                                                        "","","","",""))
                )
            }

        /**
         * Parses the bundled raw JSON resource with Gson into M_InputData; instance!! throws if
         * getInstance has not yet been called.
         */
        private fun mockInputData(): M_InputData{
            var  inputStream: InputStream
            instance!!.context.resources
            inputStream = instance!!.context.resources.openRawResource(R.raw.mock_input_data)
            val reader = BufferedReader(InputStreamReader(inputStream))
            return Gson().fromJson(reader,M_InputData::class.java)
        }

        /**
         * Stored under STATUS_PRINTER; there is no separate delete helper, so clearALL removes
         * this key directly.
         */
        var isShowPrinter: Boolean
            get() = Hawk.get(STATUS_PRINTER, false)
            set(value) {
                Hawk.put(STATUS_PRINTER, value)
            }

        var isReLogin: Boolean
            get() = Hawk.get(STATUS_RE_LOGIN, false)
            set(value) {
                Hawk.put(STATUS_RE_LOGIN, value)
            }

        /**
         * Zone link uses explicit setter and getter functions; reading an unset link returns an
         * empty string.
         */
        fun setZoneLink(zoneLink: String) {
            Hawk.put(PREF_ZONE_LINK, zoneLink)
        }

        fun getZoneLink(): String {
            return Hawk.get(PREF_ZONE_LINK, "")
        }

        /**
         * Falls back to a fixed model name until a name is saved; clearALL leaves it in place.
         */
        var printerName: String
            get() = Hawk.get(PREF_PRINTER_NAME,"SRP-352plusIII")
            set(name) {
                Hawk.put(PREF_PRINTER_NAME,name)
            }

        private fun delZoneLink() {
            Hawk.delete(PREF_ZONE_LINK)
        }

        /**
         * Deletes seven keys, so the next reads return their defaults: empty token and zone link,
         * false for both printer flags, a fresh M_Parameters, the placeholder profile and
         * SERVER_PRODUCTION. Language, room, re-login, Sunmi flag and printer list and name are
         * kept.
         */
        fun clearALL() {
            Hawk.delete(STATUS_PRINTER)
            delUserToken()
            delIsConnectPrinter()
            delParameters()
            delProfile()
            delServerMode()
            delZoneLink()
        }

    }

}
