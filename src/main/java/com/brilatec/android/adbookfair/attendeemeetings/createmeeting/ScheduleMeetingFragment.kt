/*
 * Lets the logged-in attendee ask another attendee to meet during an event, using a date picker, a
 * half-hour time slot, a location and a description. When the view is created it reads the
 * attendee and event ids from the host activity's intent. It then shows the other attendee's
 * profile and works out a default date and slot from the cached event and the event's UTC offset.
 * The pickers, the location chooser and the description field all write to shared fields (the
 * meeting date and time strings, calendar, hasChanges). Sending first validates the form, then
 * passes the strings to MeetingViewModel, whose meeting and error LiveData either show a success
 * dialog or re-enable the send button.
 */
package com.brilatec.android.adbookfair.attendeemeetings.createmeeting

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.LightingColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker
import android.widget.Toast

import com.brilatec.android.adbookfair.R
import com.brilatec.android.adbookfair.asynctask.TaskCallBack
import com.brilatec.android.adbookfair.attendeemeetings.AttendeeMeetingTracking
import com.brilatec.android.adbookfair.attendeemeetings.MeetingType
import com.brilatec.android.adbookfair.attendeemeetings.meetinglist.MeetingListActivity
import com.brilatec.android.adbookfair.attendeemeetings.models.Meeting
import com.brilatec.android.adbookfair.data.AttendeeV2
import com.brilatec.android.adbookfair.data.EventApiV2
import com.brilatec.android.adbookfair.fragments.TrackedFragment
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesServiceV2
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2
import com.brilatec.android.adbookfair.util.CustomTimePickerDialog
import com.brilatec.android.adbookfair.util.DateUtils
import com.brilatec.android.adbookfair.util.UserSession
import com.brilatec.android.adbookfair.util.UtilFunctions
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer

import kotlinx.android.synthetic.main.fragment_request_meeting.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Open so it can be subclassed; all meeting state lives in fields filled by onViewCreated and
 * updated by the picker and result callbacks.
 */
open class ScheduleMeetingFragment : TrackedFragment() {

    /**
     * Both the loader and its display options are set in initImageLoading before
     * setUserBasicContent uses them.
     */
    private var imageDownloader: ImageLoader? = null
    private var circleOptions: DisplayImageOptions? = null
    private var attendeeId: String? = null
    private var eventId: String? = null
    /**
     * Pixel size of the profile image; half of it becomes the corner radius so that a square
     * avatar is drawn as a circle.
     */
    private var size: Int = 0
    private lateinit var meetingViewModel: MeetingViewModel
    private var attendeeV2: AttendeeV2? = null
    /**
     * The four strings below are what the request sends: dates as dd-MM-yyyy and times as
     * HH:mm:ss. The end time is always built as start plus 30 minutes.
     */
    private var meetingStartDate: String? = null
    private var meetingEndDate: String? = null
    private var meetingStartTime: String? = null
    private var meetingEndTime: String? = null
    /**
     * Filled only from the service's cached result, and only when caching is enabled; otherwise it
     * stays null.
     */
    private var eventBasic: EventApiV2? = null
    private var isToday = false
    /**
     * Holds the event-local "now" after getCurrentTime, is moved by the date picker and is read
     * again by the time picker.
     */
    private var calendar: Calendar = Calendar.getInstance()
    /**
     * Millisecond bounds for the date picker, written by setEventTime; the null checks in
     * openDatePickerDialog only skip values that are actually null.
     */
    private var startDate: Long? = 0
    private var endDate: Long? = 0
    /**
     * Set by any picker opening, description edit or location choice, and read by the host through
     * hasChanges().
     */
    private var hasChanges: Boolean = false
    /**
     * Request code that onActivityResult matches to recognise the location chooser's reply.
     */
    private val SELECT_LOCATION_INTENT_CODE = 1

    companion object {
        /**
         * The arguments bundle stays empty because the ids are read from the host activity's
         * intent instead.
         */
        fun newInstance(): ScheduleMeetingFragment {
            val b = Bundle()
            val f = ScheduleMeetingFragment()
            f.arguments = b
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_request_meeting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (getView() != null) {
            initImageLoading()
            initView()
            // The ViewModel must exist before initData registers its observers, and
            // ViewModelProviders.of(this) ties it to this fragment's lifetime.
            meetingViewModel = ViewModelProviders.of(this).get(MeetingViewModel::class.java)
            initData()
            // Runs after initData because it needs the eventId read there.
            setEventTime()
        }
    }

    protected fun initImageLoading() {
        size = resources.getDimensionPixelSize(R.dimen.attendee_profile_image)
        imageDownloader = ImageLoader.getInstance()
        // RGB_565 and EXACTLY_STRETCHED scaling fill the square image view; memory and disc
        // caching avoid downloading the avatar again.
        circleOptions = DisplayImageOptions.Builder()
                .displayer(RoundedBitmapDisplayer(size / 2)).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build()
    }

    private fun initData() {

        // Both extras are looked up under keys taken from string resources, so the launching
        // activity must use the same keys.
        attendeeId = activity?.intent?.getStringExtra(getString(R.string.attendee_id))
        eventId = activity?.intent?.getStringExtra(getString(R.string.event_id))

        // The profile is only fetched when an attendee id was supplied.
        attendeeId?.let { getAttendeeById(it) }

        // A delivered meeting counts as success: it is tracked first and then the blocking success
        // dialog is shown.
        meetingViewModel.getMeeting().observe(this, Observer<Meeting> {
            AttendeeMeetingTracking.trackCreateMeeting(eventId, it)
            showSuccessDialog()
        })

        // On error the spinner is hidden and the button re-enabled so the user can retry; empty
        // messages are not shown as a toast.
        meetingViewModel.getError().observe(this, Observer<String> {
            loader.visibility = View.GONE
            sendMeetingRequest.isEnabled = true
            if (UtilFunctions.stringIsNotEmpty(it)) {
                Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
            }
        })

    }


    /**
     * Picks the default slot in two blocks. If the event starts after now, the default is its
     * first day at 08:00 and the picker range runs from the event's start to its end. If the event
     * starts today, or started earlier and ends after now, the default is today from the
     * event-local clock. When both checks hold, the second block's values win.
     */
    private fun setEventTime() {
        // Must come before getCurrentTime, which reads eventBasic.timezone.
        getEventsDetailsApiV2(eventId)
        getCurrentTime()

        if (DateUtils.isAfterNow(eventBasic?.startDate)) {
            startDate = eventBasic?.startDate?.time
            endDate = eventBasic?.endDate?.time
            meetingDate.text = getDisplayDate(eventBasic?.startDate)
            meetingTime.text = getDisplayTime(8, 0)

            meetingStartTime = "08:00:00"
            meetingEndTime = getTimeForServer(8, 0)
            meetingStartDate = getDateForSever(eventBasic?.startDate)
            meetingEndDate = getDateForSever(eventBasic?.startDate)

        }


        if (DateUtils.isToday(eventBasic?.startDate) || DateUtils.isBeforeNow(eventBasic?.startDate)) {
            if (DateUtils.isToday(eventBasic?.startDate) || DateUtils.isAfterNow(eventBasic?.endDate)) {
                startDate = calendar.time?.time
                endDate = eventBasic?.endDate?.time

                meetingDate.text = getDisplayDate(calendar.time)
                meetingStartDate = getDateForSever(calendar.time)
                meetingEndDate = getDateForSever(calendar.time)
                var hour = calendar.get(Calendar.HOUR_OF_DAY)
                var minute = calendar.get((Calendar.MINUTE))
                // Rounds up to the next hour: a clock reading of 10:15 gives 11:00 to 11:30, and
                // 10:45 gives 11:30 to 12:00. Hour 19 falls in this branch and gives 20:00 or
                // 20:30, so the next-day branch is only reached from hour 20 on.
                if (9 <= hour && 19 >= hour) {
                    if (minute >= 0 && minute < 30) {
                        meetingTime.text = getDisplayTime(hour + 1, 0)

                        meetingStartTime = "${hour + 1}:00:00"
                        meetingEndTime = getTimeForServer(hour + 1, 0)
                    } else if (30 <= minute) {
                        meetingTime.text = getDisplayTime(hour + 1, 30)
                        meetingStartTime = "${hour + 1}:30:00"
                        meetingEndTime = getTimeForServer(hour + 1, 30)
                    }
                } else if (hour >= 19) {
                    // Calendar is lenient by default, so day 32 rolls over to the first of the
                    // next month.
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
                    meetingStartDate = getDateForSever(calendar.time)
                    meetingEndDate = getDateForSever(calendar.time)
                    meetingDate.text = getDisplayDate(calendar.time)
                    meetingTime.text = getDisplayTime(8, 0)
                    meetingStartTime = "08:00:00"
                    meetingEndTime = getTimeForServer(8, 0)

                } else {
                    // Before 09:00 the default is 08:00 on the same day.
                    meetingTime.text = getDisplayTime(8, 0)
                    meetingStartTime = "08:00:00"
                    meetingEndTime = getTimeForServer(8, 0)
                }

            }
        }

    }

    /**
     * Formats now as a UTC wall-clock string and parses it back with the Date(String) constructor,
     * which reads it in device time. date2 therefore holds the UTC clock reading, which is then
     * shifted by the event offset. For "+05:30", substring(1) gives 5, the minutes give 30, and
     * 19,800,000 ms are added.
     */
    private fun getCurrentTime() {

        //Time Zone Format
        val date = Date()
        val format = java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH)
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"))
        val date2 = java.util.Date(format.format(date))
        // Splitting on ":" gives the signed hours in slot 0 and the minutes in slot 1.
        val parseTimeZone = eventBasic?.timezone?.split(":".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
        val hour = parseTimeZone?.get(0)?.substring(1) ?: return
        // A missing timezone leaves the calendar at the device's current time.
        val intHour = Integer.parseInt(hour)
        val min = Integer.parseInt(parseTimeZone?.get(1))
        // Only a leading '-' or '+' shifts the time; any other first character leaves the UTC
        // reading as is.
        if (eventBasic?.timezone != null && eventBasic?.timezone?.get(0) == '-') {
            date2.time = date2.time - (intHour * 60 * 60 * 1000 + min * 60 * 1000)
        } else if (eventBasic?.timezone != null && eventBasic?.timezone?.get(0) == '+') {
            date2.time = date2.time + (intHour * 60 * 60 * 1000 + min * 60 * 1000)
        }


        // A fresh Calendar replaces the old one, so any earlier date changes are dropped.
        calendar = java.util.Calendar.getInstance()
        calendar.time = date2
    }

    /**
     * The service is never executed here; only its cached result is used.
     */
    private fun getEventsDetailsApiV2(eventId: String?) {
        var service = GetEventsServiceApiV2(activity, eventId)
        if (UserSession.isCacheEnabled(activity)) {
            service.setAddToCache(true)
            eventBasic = service.cachedResult
        }
    }

    private fun initView() {


        // Tints the loading spinner with color_6; API 19 and up uses a lighting filter, earlier
        // versions a MULTIPLY filter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val colorFilter = LightingColorFilter(-0x1000000, resources.getColor(R.color.color_6))
            loader.indeterminateDrawable.colorFilter = colorFilter
        } else {
            loader.indeterminateDrawable.setColorFilter(resources.getColor(R.color.color_6), PorterDuff.Mode.MULTIPLY)
        }
        meetingTime.setOnClickListener { openTimePickerDialog() }
        meetingDate.setOnClickListener { openDatePickerDialog() }
        // A request goes out only when validate passes.
        sendMeetingRequest.setOnClickListener {
            if (validate()) {
                requestMeeting()
            }
        }

        meetingLocation.setOnClickListener { startSelectMeetingLocationsActivity() }
        selectMeetingLocationArrow.setOnClickListener { startSelectMeetingLocationsActivity() }

        // Any edit to the description marks the form as changed.
        meetingDesc.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (!hasChanges) hasChanges = true
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun startSelectMeetingLocationsActivity() {
        val intent = Intent(context, MeetingLocationsListActivity::class.java)
        // Sends the current location so the chooser can tell which one is selected.
        intent.putExtra("KEY_SELECTED_MEETING_LOCATION", meetingLocation.text)
        startActivityForResult(intent, this.SELECT_LOCATION_INTENT_CODE)
    }

    private fun requestMeeting() {

        // Holds the one invitee id, or stays empty when none was supplied.
        val atendeesList = ArrayList<String>()
        attendeeId?.let { atendeesList.add(it) }

        loader.visibility = View.VISIBLE
        // The disabled button blocks a second send until the error observer re-enables it.
        sendMeetingRequest.isEnabled = false

        eventId?.let { it ->
            val ownerId = UserSession.getUserLoggedAttendeeId(activity, eventId)
            val type = MeetingType.ATTENDEE.value
            val desc = meetingDesc.text.toString()
            // Both timestamps are sent as "dd-MM-yyyy HH:mm:ss" strings built from the stored date
            // and time.
            val startTime = DateUtils.formatDateToEnglish(meetingStartDate, "dd-MM-yyyy") + " " + DateUtils.formatTimeToEnglish(meetingStartTime, "HH:mm:ss")
            val endTime = DateUtils.formatDateToEnglish(meetingEndDate, "dd-MM-yyyy") + " " + DateUtils.formatTimeToEnglish(meetingEndTime, "HH:mm:ss")
            meetingViewModel.requestMeeting(ownerId, it, type, desc, atendeesList, startTime, endTime, meetingLocation.text.toString())
        }
    }


    /**
     * Checks location first (toast), then description (inline error and focus), so each tap
     * reports only the first problem.
     */
    private fun validate(): Boolean {

        if (UtilFunctions.stringIsEmpty(meetingLocation.text.toString()))
        {
            Toast.makeText(context, getString(R.string.meeting_location_required), Toast.LENGTH_LONG).show()
            return false
        }
        if (UtilFunctions.stringIsEmpty(meetingDesc.text.toString()))
        {
            meetingDesc.error = getString(R.string.field_required_msg)
            meetingDesc.requestFocus()
            return false
        }
        else {
            return true
        }
    }

    private fun openDatePickerDialog() {
        hasChanges = true
        val datePickDialog = DatePickerDialog(activity,
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int,
                                           dayOfMonth: Int) {
                        // Changes only the date fields, keeping the calendar's time; start and end
                        // date are always the same day.
                        calendar.set(year, monthOfYear, dayOfMonth)
                        meetingStartDate = getDateForSever(calendar.time)
                        meetingEndDate = getDateForSever(calendar.time)
                        meetingDate.text = getDisplayDate(calendar.time)

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))

        // Limits the choice to the range that setEventTime worked out.
        startDate?.let { datePickDialog.datePicker?.minDate = it }
        endDate?.let { datePickDialog.datePicker?.maxDate = it }
        datePickDialog.show()
    }


    /**
     * Starts from the calendar's time. If that date is today and the hour is past 8, the slot
     * rounds up like setEventTime: 14:10 gives 15:00 and 14:40 gives 15:30, with the earliest hour
     * raised to match. Otherwise the earliest hour is 8. minHour and 19 are passed as the last two
     * arguments.
     */
    private fun openTimePickerDialog() {
        hasChanges = true

        var hour: Int
        var minute: Int
        var minHour = 8

        hour = calendar.get((Calendar.HOUR_OF_DAY))
        minute = calendar.get((Calendar.MINUTE))

        if (DateUtils.isToday(calendar.time)) {
            if (hour > 8 && minute >= 0 && minute < 30) {
                minHour = hour + 1
                hour += 1
                minute = 0
            } else if (hour > 8 && 30 <= minute) {
                minHour = hour + 1
                hour += 1
                minute = 30

            }
        }

        var timePickDialog = CustomTimePickerDialog(activity,
                object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePicker, hourOfDay: Int,
                                           minute: Int) {
                        // The start string is not zero-padded (9:5:00); the end time comes from
                        // getTimeForServer as start plus 30 minutes.
                        meetingStartTime = "$hourOfDay:$minute:00"
                        meetingEndTime = getTimeForServer(hourOfDay, minute)
                        meetingTime.text = getDisplayTime(hourOfDay, minute)


                    }
                }, hour, minute, true, minHour, 19)
        timePickDialog.setTitle("Select Time")
        timePickDialog.show()
    }

    /**
     * Display date in the default locale as day, short month name and year.
     */
    private fun getDisplayDate(calendar: Date?): String {
        val formatter = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        return formatter.format(calendar)
    }

    private fun getDateForSever(calendar: Date?): String {
        // Server date in the dd-MM-yyyy pattern, the same pattern requestMeeting parses with.
        val formatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        return formatter.format(calendar)

    }

    /**
     * Builds a 12-hour "start - end" label for a 30-minute slot. The deprecated Date setters carry
     * extra minutes into the next hour, so (10, 30) gives 10:30 to 11:00.
     */
    private fun getDisplayTime(hour: Int, min: Int): String {
        var segmentFormatter = java.text.SimpleDateFormat("hh:mm aa")
        var date = java.util.Date()
        date.hours = hour
        date.minutes = min
        var date2 = java.util.Date()
        date2.hours = hour
        date2.minutes = min + 30

        var formatter = segmentFormatter.format(date)
        var formatter2 = segmentFormatter.format(date2)
        return formatter +" - "+ formatter2

    }


    /**
     * Returns the slot's end in 24-hour form: (8, 0) gives 08:30:00 and (11, 30) gives 12:00:00,
     * with the minute overflow carried into the hour.
     */
    private fun getTimeForServer(hour: Int, min: Int): String {
        var segmentFormatter = java.text.SimpleDateFormat("HH:mm:ss")
        var date = java.util.Date()
        date.hours = hour
        date.minutes = min + 30
        date.seconds = 0
        var formatter = segmentFormatter.format(date)
        return formatter

    }


    /**
     * Lets the host activity check whether the user has touched the form.
     */
    fun hasChanges(): Boolean {
        return hasChanges
    }


    /**
     * Cannot be dismissed; OK opens the meeting list for this event with the meeting's dd-MM-yyyy
     * date as "selected-day", then finishes the host activity.
     */
    private fun showSuccessDialog() {
        loader.visibility = View.GONE
        AlertDialog.Builder(activity)
                .setTitle(getString(R.string.meeting_request_sent))
                .setMessage(getString(R.string.gonna_be_notified))
                .setPositiveButton(R.string.ok_thanks, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        val intent = Intent(activity, MeetingListActivity::class.java)
                        intent.putExtra("KEY_EVENT_ID", eventId)
                        intent.putExtra("selected-day", meetingEndDate)
                        activity?.startActivity(intent)
                        activity?.finish()
                    }
                })
                .setCancelable(false)
                .show()
    }

    /*************************************get attendee data  *************************************/
    private fun getAttendeeById(attendeeId: String) {
        // The cached profile is shown at once, and a successful network result replaces it through
        // the callback.
        var service = GetAttendeesServiceV2(activity, eventId, attendeeId)
        if (UserSession.isCacheEnabled(activity)) {
            service.setAddToCache(true)
            attendeeV2 = service.cachedResult
            attendeeV2?.let { setUserBasicContent(it) }
        }
        service.setTaskCallbackListener(object : TaskCallBack {
            override fun TaskCallBack(taskStatus: Boolean) {
                if (taskStatus) {
                    attendeeV2 = service.getAttendeeResult()
                    attendeeV2?.let { setUserBasicContent(it) }
                }
            }

        })

        // Without a network only the message is shown, and any cached profile stays on screen.
        if(isNetworkAvailable()) {
            service.execute()
        }else{
            noInternetMessage()
        }
    }

    private fun setUserBasicContent(user: AttendeeV2) {
        imageDownloader?.displayImage(user.avatar.large, user_image,
                circleOptions)
        attendee_name.text = user.full_name
        // Shows "title at company", only the one that is present, or hides the job line when both
        // are empty.
        if (UtilFunctions.stringIsNotEmpty(user.title) && UtilFunctions.stringIsNotEmpty(user.company)) {
            attendee_job.text = "${user.title} at ${user.company}"
        } else if (UtilFunctions.stringIsNotEmpty(user.title) && UtilFunctions.stringIsEmpty(user.company)) {
            attendee_job.text = user.title
        } else if (UtilFunctions.stringIsEmpty(user.title) && UtilFunctions.stringIsNotEmpty(user.company)) {
            attendee_job.text = user.company
        } else {
            attendee_job.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK reply to the location request is used; a null intent leaves the location text
        // null.
        if (resultCode == Activity.RESULT_OK && requestCode == this.SELECT_LOCATION_INTENT_CODE) {
            meetingLocation.text = data?.getStringExtra("KEY_SELECTED_MEETING_LOCATION")
            hasChanges = true
        }
    }

}
