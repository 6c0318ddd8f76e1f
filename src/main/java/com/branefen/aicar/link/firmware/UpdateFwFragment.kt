/*
 * A screen that runs a firmware update through UpdateFwViewModel: it downloads the firmware file,
 * uploads the downloaded file, and shows progress bars and check marks for the download, upload,
 * upgrade and restart stages. In onViewCreated the fragment passes itself and a download directory
 * to the view model, then starts the download from its arguments. Listener callbacks update the
 * views, and onDownloadResult is the step that starts the upload. Leaving the screen switches the
 * network binding through WifiStatusObserver.
 */
package com.branefen.aicar.link.firmware

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import com.branefen.aicar.R
import com.branefen.aicar.live.WifiStatusObserver
import com.branefen.aicar.ui.fragment.BaseFragment
import me.yokeyword.fragmentation.ISupportActivity

class UpdateFwFragment : BaseFragment(), UpdateFwViewModel.UpdateListener {

    private lateinit var viewModel: UpdateFwViewModel

    private lateinit var rootView: View

    private lateinit var backButton: ImageView
    private lateinit var downloadProgress: ProgressBar
    private lateinit var uploadProgress: ProgressBar
    private lateinit var upgradeProgress: ProgressBar

    private lateinit var downloadCheck: ImageView
    private lateinit var downloadDoneCheck: ImageView
    private lateinit var uploadDoneCheck: ImageView
    private lateinit var upgradeDoneCheck: ImageView
    private lateinit var restartDoneCheck: ImageView

    private lateinit var statusText: TextView
    private lateinit var progressText: TextView


    companion object {
        /**
         * The "downloadUrl" and "newVersion" keys stored here are read back in onViewCreated, so
         * the strings must match.
         */
        fun newInstance(downloadUrl: String, newVersion: String): UpdateFwFragment {
            val args = Bundle()
            args.putString("downloadUrl", downloadUrl)
            args.putString("newVersion", newVersion)
            val fragment = UpdateFwFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_update_fw, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance is
        // returned after a configuration change.
        viewModel = ViewModelProvider(this).get(UpdateFwViewModel::class.java)
        // Lifecycle events are forwarded to the view model, except ON_DESTROY while the activity
        // is changing configuration. This keeps onDestroy, and with it cancelJobs, from running on
        // rotation.
        lifecycle.addObserver(LifecycleEventObserver { source, event ->
            if (event == Lifecycle.Event.ON_DESTROY && activity?.isChangingConfigurations == true) return@LifecycleEventObserver
            viewModel.onLifecycleEvent(event)
        })

        val root = view

        downloadProgress = root.findViewById(R.id.viewDownloadProgress)
        statusText = root.findViewById(R.id.text6)
        backButton = root.findViewById(R.id.viewBack)
        downloadCheck = root.findViewById(R.id.check2)
        progressText = root.findViewById(R.id.viewProgressText)
        downloadDoneCheck = root.findViewById(R.id.check3)
        uploadProgress = root.findViewById(R.id.viewUploadProgress)
        uploadDoneCheck = root.findViewById(R.id.check4)
        upgradeProgress = root.findViewById(R.id.viewUpgradeProgress)
        upgradeDoneCheck = root.findViewById(R.id.check5)
        restartDoneCheck = root.findViewById(R.id.check6)


        // externalCacheDir is null when external storage is unavailable; the internal cache is
        // then used.
        val downloadDirectory = requireContext().externalCacheDir?:requireContext().cacheDir
        viewModel.startDownload(this,downloadDirectory)

        // Starts with 30 in the text's placeholder; onRetry later replaces it with its own time.
        statusText.text = String.format(getString(R.string.text_dvr_restart),30)
        val downloadUrl = this.arguments?.getString("downloadUrl")?:""
        val newVersion = this.arguments?.getString("newVersion")
        // A missing or empty URL starts no download and leaves the progress bar untouched.
        if(downloadUrl.isNotEmpty() ){
            // The bar's range is set to 0..100 before the download begins.
            downloadProgress.max = 100
            downloadProgress.progress = 0
            viewModel.downloadFile(requireContext(), arrayListOf(downloadUrl))
        }

        // Both the back button and system back switch the network binding before leaving.
        backButton.setOnClickListener {
            WifiStatusObserver.instance.switchNetworkBinding(1)
            (requireActivity() as ISupportActivity).onBackPressed()
        }

    }

    override fun onBackPressedSupport(): Boolean {
        WifiStatusObserver.instance.switchNetworkBinding(1)
        return super.onBackPressedSupport()
    }


    override fun onDownloadStarted() {
        progressText.setText(R.string.text_download_failed)
    }

    /**
     * A non-empty list is handed unchanged to uploadFile; an empty list leaves the screen as it
     * is.
     */
    override fun onDownloadResult(localPath: List<Pair<String,String>>) {
        println("path=${localPath}  ")
        if(localPath.isNotEmpty()){
            downloadCheck.visibility = View.VISIBLE
            viewModel.uploadFile(requireContext(),localPath)
        }
    }

    override fun onDownloadFailed() {
        downloadDoneCheck.visibility = View.VISIBLE
    }

    /**
     * The bar takes the queue argument, not progress and total.
     */
    override fun onDownloadProgress(progress: Long, total: Long, queue: Int) {
        downloadProgress.progress = queue
    }

    override fun onUploadProgress(progress: Long, total: Long, upgrade: Boolean) {
        // Both values are narrowed to Int, and the bar's max follows each call's total.
        uploadProgress.max = total.toInt()
        uploadProgress.progress = progress.toInt()
    }

    /**
     * The check mark appears only when upgrade is true.
     */
    override fun onUploadFailed(progress: Long, total: Long, upgrade: Boolean) {
        if(upgrade)
            uploadDoneCheck.visibility = View.VISIBLE
    }

    /**
     * The check mark appears only when progress is exactly 100, e.g. 100 of total 100. Nothing
     * here hides it again.
     */
    override fun onUploadCompleted(progress: Long, total: Long, upgrade: Boolean) {
        upgradeProgress.max = total.toInt()
        upgradeProgress.progress = progress.toInt()
        if(progress == 100L)
            upgradeDoneCheck.visibility = View.VISIBLE
    }

    override fun onRetry(time: Int) {
        // time fills the placeholder in text_dvr_restart.
        statusText.text = String.format(getString(R.string.text_dvr_restart),time)
    }

    override fun onUploadResult(success: Boolean) {
        // A false result leaves the views unchanged.
        if(success) {
            restartDoneCheck.visibility = View.VISIBLE
            statusText.setText(R.string.text_restart_complete)
        }
    }
}
