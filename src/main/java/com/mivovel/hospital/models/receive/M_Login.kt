/*
 * Holds a login result: user, hospital, station and room names, the user token, logo and receipt
 * settings, zone links, a parameter string and the station list. It extends M_Result and declares
 * Parcelable support through the CREATOR companion.
 */
package com.mivovel.hospital.models.receive

import android.os.Parcel
import android.os.Parcelable

class M_Login : M_Result  , Parcelable {
    val user_name : String   //User name
    val hospital_name : String
    val station_name : String
    val room_name : String
    val user_token : String
    /**
     * The logos, user_login and zone links are var so they can be reassigned after construction,
     * while the other fields stay read-only.
     */
    var hospital_logo: String
    var print_logo: String
    val receipt_amount: Int
    val queue_number_type: Int
    var user_login: String
    var zone_links: String
    var zone_links_api: String
    val parameter : String
    val station_list: ArrayList<StationList>

    /**
     * Each field is copied from its argument; when omitted, receipt_amount falls back to 2 and
     * station_list to a new empty list.
     */
    constructor(
        user_name: String,
        hospital_name: String,
        station_name: String,
        room_name: String,
        user_token: String,
        hospital_logo: String,
        print_logo: String,
        receipt_amount: Int =2,
        queue_number_type: Int,
        user_login: String,
        zone_links: String,
        zone_links_api: String,
        parameter: String,
        station_list: ArrayList<StationList> = ArrayList()
    ): super("","") {
        this.user_name = user_name
        this.hospital_name = hospital_name
        this.station_name = station_name
        this.room_name = room_name
        this.user_token = user_token
        this.hospital_logo = hospital_logo
        this.print_logo = print_logo
        this.receipt_amount = receipt_amount
        this.queue_number_type = queue_number_type
        this.user_login = user_login
        this.zone_links = zone_links
        this.zone_links_api = zone_links_api
        this.parameter = parameter
        this.station_list = station_list
    }

    // Reading from a Parcel is not supported
    constructor(parcel: Parcel) : super(TODO("user_name"), "")




    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    /**
     * Android finds a Parcelable's creator through a static field named CREATOR, which this named
     * companion object supplies.
     */
    companion object CREATOR : Parcelable.Creator<M_Login> {
        override fun createFromParcel(parcel: Parcel): M_Login {
            return M_Login(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<M_Login?> {
            return arrayOfNulls(size)
        }
    }
}
