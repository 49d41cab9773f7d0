package com.prinoren.task.bean.response

/** The phone areas; language and regions are the client's, stamped on when it keeps the result. */
class GetAreaResult(val res: BaseResult) {
    var areas: List<Area>? = null
    var language: String? = null
    var regions: String? = null

    class Area {
        var region: String? = null
        var name: String? = null
        /** the dial code, e.g. "+1" */
        var code: String? = null
    }
}
