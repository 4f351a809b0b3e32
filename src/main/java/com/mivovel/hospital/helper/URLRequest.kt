/*
 * Chooses the base URLs for the Authen and SelfService APIs from GlobalVar.serverMode: SIT, UAT,
 * or production for any other value. Both are computed getters on the companion object, so each
 * read reflects the current global mode and profile. The self-service URL prefers zone links from
 * GlobalVar.profile over the built-in hosts.
 */
package com.mivovel.hospital.helper

import timber.log.Timber

class URLRequest {
    companion object {

        private const val ENDPOINT_PRODUCTION_AUTHEN    : String = "https://api.hospital.example/Hospital20_V2/Authen/"
        private const val ENDPOINT_PRODUCTION_SELF_SERVICE  : String = "https://api.hospital.example/Hospital20_V2/SelfService/"
        private const val ENDPOINT_UAT_AUTHEN          : String = "https://api-uat.hospital.example/Hospital20_V2/Authen/"
        private const val ENDPOINT_UAT_SELF_SERVICE          : String = "https://api-uat.hospital.example/Hospital20_V2/SelfService/"
        private const val ENDPOINT_SIT_AUTHEN          : String = "https://api-sit.hospital.example/QueqHospital20_V2/Authen/"
        private const val ENDPOINT_SIT_SELF_SERVICE          : String = "https://api-sit.hospital.example/QueqHospital20_V2/SelfService/"

        /**
         * Any serverMode other than SIT or UAT, including an unknown value, falls back to
         * production.
         */
        val endpointAuthen: String
            get() {
                val mode  = GlobalVar.serverMode
                return if (mode == Constant.SERVER_SIT) {
                    ENDPOINT_SIT_AUTHEN
                } else {
                    if (mode == Constant.SERVER_UAT) {
                        ENDPOINT_UAT_AUTHEN
                    } else {
                        ENDPOINT_PRODUCTION_AUTHEN
                    }
                }
            }

        val  endpointSelfService: String
        get() {
            Timber.e("GlobalVar.profile.zone_links : "+GlobalVar.profile.zone_links)
            val zone_links = if(GlobalVar.profile.zone_links!=null&&GlobalVar.profile.zone_links!="") {
                if(GlobalVar.profile.zone_links_api==null||GlobalVar.profile.zone_links_api==""){
                    // UAT and production both append "Hospital20_V2/"; only SIT uses
                    // "QueqHospital20_V2/".
                    val mode  = GlobalVar.serverMode
                    if (mode == Constant.SERVER_SIT) {
                        GlobalVar.profile.zone_links+"QueqHospital20_V2/"
                    } else {
                        if (mode == Constant.SERVER_UAT) {
                            GlobalVar.profile.zone_links+"Hospital20_V2/"
                        } else {
                            GlobalVar.profile.zone_links+"Hospital20_V2/"
                        }
                    }
                }else{
                    GlobalVar.profile.zone_links_api
                }
            }else{
                // Returns a constant directly and skips the append below, because each constant
                // already ends in "SelfService/".
                val mode  = GlobalVar.serverMode
                return if (mode == Constant.SERVER_SIT) {
                    ENDPOINT_SIT_SELF_SERVICE
                } else if (mode == Constant.SERVER_UAT) {
                    ENDPOINT_UAT_SELF_SERVICE
                } else {
                    ENDPOINT_PRODUCTION_SELF_SERVICE
                }
            }
            // The zone value needs a trailing slash, because "SelfService/" is appended without
            // one.
            return "${zone_links}SelfService/"
        }
    }

}
