/*
 * Mirrors a ProfileINFTP's five fields as a mutable data class, built through the companion
 * factory.
 */
package com.dramelor.ziktalk2.data

data class ProfileINFTPData(var i:String? = null,
                            var n: String? = null,
                            var f: String? = null,
                            var t:Int = 0,
                            var p:String? = null) {
    companion object {
        /**
         * Copies i, n, f, t and p field by field; a null input gives null rather than an empty
         * instance.
         */
        fun of(inftp: ProfileINFTP?): ProfileINFTPData? {
            return if(inftp == null) null
            else ProfileINFTPData(inftp.i, inftp.n, inftp.f, inftp.t, inftp.p)
        }
    }
}
