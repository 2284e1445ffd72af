/*
 * Shows a paged list of alerts fed by AlertViewModel. onCreateView builds the list, the
 * pull-to-refresh listeners and the view model; onViewCreated then subscribes an AlertListUpdater
 * to the view model's alerts on the main thread. Each pull sets its flag, asks the view model to
 * load again and subscribes anew, disposing the old subscription first. The adapter binds each
 * alert's time, category text, read colour and thumbnail, and a tap marks the alert read through
 * the view model.
 */
package com.syvolin.alertui

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.util.ImageLoadTask
import com.syvolin.base.view.AlertPullToRefresh
import com.syvolin.base.view.RoundImageView2
import com.syvolin.yicamerasdkcore.alertmodel.Alert
import com.syvolin.yicamerasdkcore.alertmodel.AlertModuleManager
import com.syvolin.yicamerasdkcore.alertmodel.AlertRepo
import com.syvolin.yicamerasdkcore.util.DateUtil
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.File

/**
 * All alerts of the devices the user may view, newest first, paged; pulling the list down or up
 * fetches them from the cloud again.
 */
class NewAlertFragment : BaseFragment() {
    val TAG = "NewAlertFragment"
    var mIsEdit = false
    /**
     * Set to true by the header and footer pull listeners before a reload. This class never sets
     * them back to false.
     */
    var headerRefresh = false
    var footerRefresh = false
    var dateChanged = false
    val adapter = AlertAdapter()
    var messageNoAlertDrawable: Drawable? = null
    private lateinit var viewModel: AlertViewModel
    /**
     * The current alerts subscription, kept so that the next subscribe can dispose it first.
     */
    private var subscription: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_new_alert, container, false)
        // Gives the drawable its intrinsic bounds, which a Drawable drawn outside an ImageView
        // needs. The ?. leaves the field null if getDrawable returns null.
        messageNoAlertDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.img_camera_pic_def)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
        val list = view.findViewById<RecyclerView>(R.id.cameraAlertList)!!
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        val refresh = view.findViewById<AlertPullToRefresh>(R.id.alertPullToRefresh)!!
        refresh.setOnHeaderRefreshListener { headerRefresh = true; reload() }
        refresh.setOnFooterRefreshListener { footerRefresh = true; reload() }
        // Created here, before onViewCreated calls subscribe; reading the lateinit field earlier
        // would throw.
        viewModel = ViewModelProvider(this).get(AlertViewModel::class.java)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        subscribe()
    }

    private fun reload() {
        // Requests a fresh load for the user over the view model's device list. The fifth argument
        // is getTodayZeroTime() plus 86400000 ms, which is 24 hours later.
        viewModel.getAlert(AlertModuleManager.getUserId(), true, viewModel.deviceList.toTypedArray(),
            Alert.expireTimeInMilliSecond, DateUtil.getTodayZeroTime() + 86400000L, IntArray(0))
        subscribe()
    }

    private fun subscribe() {
        // Disposes the previous subscription first, so two updaters never feed the list at once.
        subscription?.dispose()
        // Delivers results on the main thread. AutoDispose ends the subscription through the
        // fragment's scope provider.
        subscription = viewModel.alerts.observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(AlertListUpdater(this))
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached.
     */
    fun runOnUiThread(runnable: Runnable) {
        requireActivity().runOnUiThread(runnable)
    }

    inner class AlertAdapter : PagedListAdapter<Alert, AlertHolder>(object : DiffUtil.ItemCallback<Alert>() {
        /**
         * Rows are the same alert when their ids match. Content compares equals plus mIsClicked,
         * so a change in read state rebinds the row even if equals ignores it.
         */
        override fun areItemsTheSame(oldItem: Alert, newItem: Alert) = oldItem.mId == newItem.mId
        override fun areContentsTheSame(oldItem: Alert, newItem: Alert) = oldItem == newItem && oldItem.mIsClicked == newItem.mIsClicked
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AlertHolder(LayoutInflater.from(parent.context).inflate(R.layout.alert_list_item, parent, false))

        override fun onBindViewHolder(holder: AlertHolder, position: Int) {
            // A paged list can hold null placeholders; those rows are left unbound.
            val alert = getItem(position) ?: return
            // res[0] is used as the category's text resource and res[1] as its fallback image.
            val res = Alert.getTextImageResByCategory(alert.mCategory)
            holder.time.text = DateUtil.formatYearDate(alert.mTime) + " " + DateUtil.formatToHourMinute(alert.mTime)
            holder.type.setText(res[0])
            // mIsClicked 0 gets the unread colour; any other value gets the read colour.
            holder.type.setTextColor(ContextCompat.getColor(holder.itemView.context,
                if (alert.mIsClicked == 0) R.color.alert_smg_unread else R.color.alert_time_read))
            holder.itemView.setOnClickListener {
                // Marks the alert read on this same object, then hands it to updateAlert.
                alert.mIsClicked = 1
                viewModel.updateAlert(alert)
            }
            val context = holder.itemView.context.applicationContext
            val local = alert.getVideoThumbnailLocalPath(context)
            val pair = alert.getVideoThumbnailUrlPassword()
            // Thumbnail order: a local file first; else the category image when there is no pair;
            // else a server refresh for an expired alert; else loading from the pair's two values.
            if (File(local).exists()) {
                holder.image.setImageBitmap(BitmapFactory.decodeFile(local))
            } else if (pair == null) {
                holder.image.setImageResource(res[1])
            } else if (alert.isExpire) {
                // The observer gets the image view, the alert and the face view, and runs on the
                // main thread.
                AlertRepo.instance().updateAlertFromServer(alert).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AlertImageLoadObserver(holder.image, alert, holder.face))
            } else {
                ImageLoadTask().loadImage(context, pair.first, pair.second, local, holder.image, alert,
                    AlertImageLoadCallback(holder.face, holder.image, alert))
            }
        }
    }

    /**
     * Looks up the row views once for each holder. !! fails at once if the layout lacks one of the
     * ids.
     */
    class AlertHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: RoundImageView2 = view.findViewById(R.id.alertImage)!!
        val face: ImageView = view.findViewById(R.id.alertFace)!!
        val time: TextView = view.findViewById(R.id.alertTime)!!
        val type: TextView = view.findViewById(R.id.alertType)!!
    }
}
