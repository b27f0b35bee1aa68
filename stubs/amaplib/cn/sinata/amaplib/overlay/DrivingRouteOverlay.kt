// Replacement for the route overlay of cn.sinata.amaplib (the maker's AMap module), written from the app's callers: draws a drive path on an AMap.
package cn.sinata.amaplib.overlay

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath

class DrivingRouteOverlay(context: Context, private val aMap: AMap, private val path: DrivePath,
                          private val start: LatLonPoint, private val end: LatLonPoint) {

    private var nodeIconVisible = true
    private var polyline: Polyline? = null
    private val nodeMarkers = arrayListOf<Marker>()

    /** The route from start through every step's points to end. */
    private val points: List<LatLng> by lazy {
        val list = arrayListOf(start.toLatLng())
        path.steps.forEach { step -> step.polyline.mapTo(list) { it.toLatLng() } }
        list.add(end.toLatLng())
        list
    }

    /** Whether addToMap marks the start of each step. */
    fun setNodeIconVisibility(visible: Boolean) {
        nodeIconVisible = visible
    }

    fun addToMap(color: Int) {
        polyline = aMap.addPolyline(PolylineOptions().addAll(points).color(color))
        if (nodeIconVisible) {
            path.steps.filter { it.polyline.isNotEmpty() }.forEach {
                nodeMarkers.add(aMap.addMarker(MarkerOptions().position(it.polyline[0].toLatLng())))
            }
        }
    }

    fun removeFromMap() {
        polyline?.remove()
        polyline = null
        nodeMarkers.forEach { it.remove() }
        nodeMarkers.clear()
    }

    /** Moves the camera so the whole route fits inside the view less the padding in pixels. */
    fun zoomToSpan(left: Int, right: Int, top: Int, bottom: Int) {
        val builder = LatLngBounds.builder()
        points.forEach { builder.include(it) }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), left, right, top, bottom))
    }

    private fun LatLonPoint.toLatLng() = LatLng(latitude, longitude)
}
