/*
 * Builds the full HTTP endpoint addresses the client uses by appending fixed relative paths to one
 * base address. The base comes from the JVM system property api.base.url, read once with a
 * fallback default. Every other field is concatenated from that base during static initialization,
 * in declaration order. Paths fall under three prefixes: get-master/, user/ and, for one field,
 * master-employee/. All fields are public, static and not final, so callers read them directly,
 * and any assignment is seen by every reader without recomputing the others.
 */
package com.peltabex.office_attendance.model_classes;

/**
 * Holds only static fields and no methods; the implicit public constructor exists, but an instance
 * carries no state, so callers read values as ApiUrls.fieldName.
 */
public class ApiUrls {

    /**
     * Read once when the class initializes, so the property must be set before ApiUrls is first
     * touched, for example with -Dapi.base.url on the command line or System.setProperty earlier
     * in startup. The value needs a trailing slash because no path below starts with one: a base
     * of B gives "Buser/sign-up", while B/ gives "B/user/sign-up".
     */
    public static String baseUrl=System.getProperty("api.base.url", "https://api.example/api/");


    /**
     * Each URL is computed once, right after baseUrl, so baseUrl must stay above all of them. A
     * simple-name read above its declaration does not compile, and a qualified read there would
     * see null and yield "nullget-master/...". Reassigning baseUrl at runtime leaves this and
     * every later field on the old base.
     */
    public static   String wholeOfficesUrl=baseUrl+"get-master/getwholeoffices";
    /**
     * Only the quoted path after baseUrl reaches the server. Field names and path text do not
     * match letter for letter in many places, so find an endpoint by its quoted path. When the
     * server route changes, edit only the quoted part.
     */
    public static   String isUserMobileExistUrl=baseUrl+"user/is-user-mobile-exist";
    public static   String signUpUrl=baseUrl+"user/sign-up";
    public static   String matchOtpUrl=baseUrl+"user/matchotp";
    /**
     * Like every field here, this is a bare string. It records no HTTP method, headers, body or
     * query parameters, so the code that uses it must supply all of those.
     */
    public static   String submitTokenUrl=baseUrl+"user/submittoken";
    public static   String getTempUserDataUrl=baseUrl+"user/gettempuserdata";
    public static   String approveRejectMyEmployeeUrl=baseUrl+"user/approverejectmyemployee";
    public static   String resendOtpUrl=baseUrl+"user/resendotp";
    public static   String loginUserUrl=baseUrl+"user/loginuser";
    public static   String getMyEmployeeListWithStatusUrl=baseUrl+"user/getmyemployeelistwithstatus";
    /**
     * The three attendance submissions are separate literals rather than one base with suffixes.
     * Editing one of them does not move the other two, and the -new endings are part of the path
     * text.
     */
    public static   String submitAttendanceNewUrl=baseUrl+"user/submit-attendance-new";
    public static   String submitColleagueAttendanceUrl=baseUrl+"user/submitcoligueattendance";
    public static   String submitGroupAttendanceNewUrl=baseUrl+"user/submit-group-attendance-new";
    public static   String colleagueNameMobileNumberUrl=baseUrl+"user/collegue-namemobilenumber";
    public static   String getColleagueAttendanceReasonUrl=baseUrl+"user/getcoliguattendancereason";
    /**
     * Because the fields are not final, a caller or test can assign a different string to one
     * field such as this one. That redirects only this endpoint, and for the whole JVM.
     */
    public static   String getAppVersionUrl =baseUrl+ "user/getappversion";
    public static String getAverageWorkingHourSingleUrl=baseUrl+"user/get-average-working-hour-single";
    public static String getAttendanceReportNewUrl=baseUrl+"user/getattendancereport-new";
    public static String getOneDayAttendanceReportUrl=baseUrl+"user/getonedayattendancereport";
    public static String submitAttendanceRequestDetailUrl=baseUrl+"user/submit-attendance-request-detail";
    public static String updateProfileUrl=baseUrl+"user/updateprofile";
    /**
     * The prefix switches to get-master/ here while the neighbouring fields use user/. The prefix
     * is written into each literal rather than derived, so moving an endpoint between groups means
     * editing its literal.
     */
    public static String leaveTypeUrl=baseUrl+"get-master/leavetype";
    public static String myLeaveBalanceUrl=baseUrl+"user/myleavebalance";
    public static String dayTypeUrl=baseUrl+"get-master/daytype";
    public static String leaveReasonUrl=baseUrl+"get-master/leavereason";
    public static String leaveRequestUrl=baseUrl+"user/leaverequest";
    public static String getMyReportingManagerUrl=baseUrl+"user/getmyreportingmanager";
    public static String submitComplainUrl=baseUrl+"user/submitcomplain";
    public static String getComplainReasonUrl=baseUrl+"get-master/getcomplainreason";
    public static String leaveStatusUrl=baseUrl+"user/leavestatus";
    public static String leaveStatusApproveUrl=baseUrl+"user/leavestatusapprove";
    public static String updateLeaveRequestsUrl=baseUrl+"user/updateleaverequests";
    public static String deleteLeaveUrl=baseUrl+"user/deleteleave";
    /**
     * Hyphenated and unhyphenated paths sit side by side. The text is used exactly as written, so
     * adding or dropping a hyphen produces a different URL rather than an equivalent one.
     */
    public static String  getDeviationListUrl=baseUrl+"user/get-deviation-list";
    public static String  getMyDeviationRequestsUrl=baseUrl+"user/get-my-deviation-requests";
    public static String  updateDeviationUrl=baseUrl+"user/update-deviation";
    public static String  joiningDetailDataUrl=baseUrl+"user/joining-detail-data";
    public static String  submitJoiningDetailUrl=baseUrl+"user/submit-joining-detail";
    public static String  approveRegularizationNotificationsUrl=baseUrl+"user/myapproveregularizaitonnotifications";
    public static String  myNotificationsUrl=baseUrl+"user/mynotifications";
    public static String  myHalfDayNotificationsUrl=baseUrl+"user/myhalfdaynotifications";
    public static String  mySentNotificationsUrl=baseUrl+"user/mysendednotifications";
    public static String  myPaySlipUrl=baseUrl+"user/mypayselip";
    public static String  getOfficeDetailUrl=baseUrl+"user/getofficedetail";
    public static String  updateOfficeDetailUrl=baseUrl+"user/updateofficedetail";
    public static String  getOfficeEmployeeListUrl=baseUrl+"user/getofficeemployeelist";
    public static String  getFaqUrl=baseUrl+"user/getfaq";
    /**
     * A get-master/ path placed among user/ fields. Grouping by position in the file has no
     * effect; only the literal decides which prefix the request carries.
     */
    public static String  getDeviationRaiseReasonUrl=baseUrl+"get-master/get-deviation-raise-reason";
    public static String  deleteNotificationUrl=baseUrl+"user/delete-notification";
    public static String  getAppIntroScreenDataUrl=baseUrl+"user/getappintroscreendata";
    /**
     * These three pin-number paths differ only in their final segment. The direct variant is its
     * own complete literal, not a suffix appended to the field above it.
     */
    public static String  getOtpForPinNumberUrl=baseUrl+"user/getotpforpinnumber";
    public static String  getTimeKompasPinNumberUrl=baseUrl+"user/gettimekompaspinnumber";
    public static String  getTimeKompasPinNumberDirectUrl=baseUrl+"user/gettimekompaspinnumberdirect";
    public static String  getTimesheetUrl=baseUrl+"user/gettimesheet";
    public static String getLiveTrackRecordOfOneEmployeeUrl=baseUrl+"user/getlivetrackrecordofoneemployee";
    public static String submitNotificationUrl=baseUrl+"user/submitnotification";
    public static String getStateUrl=baseUrl+"user/getstate";
    public static String getDesempTypeUrl=baseUrl+"user/getdesemptype";
    public static String getOfficeListUrl=baseUrl+"user/getofficelist";
    public static String  addUpdateOfficeBranchUrl=baseUrl+"user/addupdateofficebranch";
    public static String  getAllOfficeUrl=baseUrl+"user/getalloffice";
    public static String  getBranchOfficeListUrl=baseUrl+"user/getbranchofficelist";
    public static String  getBranchOfficeListForLiveTrackUrl=baseUrl+"user/getbranchofficelistforlivetrack";
    public static String  getMyBranchUrl=baseUrl+"user/getmybranch";
    public static String  getBranchOfficeListOfHeadOfficeUrl=baseUrl+"user/getbranchofficelistofheadoffice";
    public static String  updateMyKeyUrl=baseUrl+"user/updatemykey";
    public static String  getStandardNotificationUrl=baseUrl+"user/getstandardnotification";
    public static String submitNotificationCategoryWiseUrl=baseUrl+"user/submitnotificationcategorywise";
    public static String getAttendanceColorNameUrl=baseUrl+"user/getattendancecolorname";
    public static String getStandardPunchInTimeUrl=baseUrl+"user/getstandardpunchintime";
    public static String deleteAllNotificationUrl=baseUrl+"user/deleteallnotification";
    public static String employeeLeaveStatusWiseRecordUrl=baseUrl+"user/employeeleavestatuswiserecord";
    /**
     * The plain and test live-location uploads are built the same way and both exist at once.
     * Nothing here selects between them by flag or build type, so each caller names the field it
     * wants.
     */
    public static  String uploadLiveLatLngUrl=baseUrl+"user/uploadlivelatlng";
    public static  String testUploadLiveLatLngUrl=baseUrl+"user/testuploadlivelatlng";
    public static  String getLiveTrackEmployeeUrl=baseUrl+"user/getlivetrackemployee";
    public static  String updateUserDataByAdminUrl=baseUrl+"user/updateuserdatabyadmin";
    /**
     * Date-wise and single-employee live-track records use separate paths. Any date or employee
     * filter is not part of these strings and has to be added by the caller, as a query or in the
     * request body.
     */
    public static  String getDateWiseLiveTrackRecordUrl=baseUrl+"user/getdatewiselivetrackrecord";
    public static  String getTargetListUrl=baseUrl+"user/gettargetlist";
    public static  String getTaskListUrl=baseUrl+"user/gettasklist";
    public static  String uploadCompanyLogoUrl=baseUrl+"user/uploadcompanylogo";
    public static  String getRouteListUrl=baseUrl+"user/getroutelist";
    public static  String getStateCityLocalityUrl=baseUrl+"user/getstatecitylocality";
    public static  String submitCustomerDetailUrl=baseUrl+"user/submitcustomerdetail";
    public static  String getCustomerUrl=baseUrl+"user/getcustomer";
    public static  String getCompanyAndProductDetailUrl=baseUrl+"user/getcompanyandproductdetail";
    public static  String submitVisitDetailUrl=baseUrl+"user/submitvisitdetail";
    public static  String submitOrderDetailUrl=baseUrl+"user/submitorderdetail";
    public static  String requestForMemberUrl=baseUrl+"user/requestformember";
    public static  String submitTaskRemarkUrl=baseUrl+"user/submittaskremark";
    public static  String submitRouteRemarkUrl=baseUrl+"user/submitrouteremark";
    public static  String getBankDetailUrl=baseUrl+"user/getbankdetail";
    public static  String submitCollectionDetailUrl=baseUrl+"user/submitcollectiondetail";

    /**
     * Blank lines between groups are layout only. Initialization follows declaration order, and no
     * field reads any URL field except baseUrl, so reordering fields after baseUrl changes no
     * value.
     */
    public static  String getOneDayAttendanceReportOfMySubordinatesUrl=baseUrl+"user/getonedayattendancereportofmysubordinates";
    public static  String getMySubordinatesListUrl=baseUrl+"user/getmysubordinateslist";
    public static  String signUpUserSubordinateUrl=baseUrl+"user/signupusersubordinate";
    public static  String getTaskHistoryUrl=baseUrl+"user/gettaskhistory";
    public static  String getRouteHistoryUrl=baseUrl+"user/getroutehistory";
    public static  String sendGpsStatusToServerUrl=baseUrl+"user/sendgpsstatustoserver";
    public static  String getLandmarkTypeUrl=baseUrl+"user/getlandmarktype";
    public static  String addLandmarkNewUrl=baseUrl+"user/addlandmarknew";
    public static  String getLandmarkByOfficeUrl=baseUrl+"user/getlandmarkbyoffice";
    public static  String landmarkDataSubmitUrl=baseUrl+"user/landmarkdatasubmit";
    public static  String getSbmRecordsUrl=baseUrl+"user/getsbmrecords";
    /**
     * The IMEI change request and its OTP submission are two independent literals. Any required
     * call order between them is not enforced here.
     */
    public static String  changeImeiRequestUrl=baseUrl+"user/changeimeirequest";
    public static  String otpSubmitImeiRequestUrl=baseUrl+"user/otpsubmitimeirequest";
    public static  String getMyGpsNotificationsUrl=baseUrl+"user/getmygpsnotifications";
    public static  String getMySingleRoutsLandmarkUrl=baseUrl+"user/getmysingleroutslandmark";
    public static String updateLandmarkSequenceUrl=baseUrl+"user/updatelandmarksequence";
    public static String getMyRoutsUrl=baseUrl+"user/getmyrouts";
    public static String getEmployeeAndRoutListUrl=baseUrl+"user/getemployeeandroutlist";

    /**
     * The dashboard and the ward-, route- and employee-wise landmark paths below share no common
     * stem. Each is a complete path, so renaming one on the server means editing that literal
     * alone.
     */
    public static  String getSbmDashboardDataUrl=baseUrl+"user/getsbmdashboarddata";
    public static  String wardWiseLandmarkUrl=baseUrl+"user/wardwiselandmark";
    public static  String routWiseLandmarkUrl=baseUrl+"user/routwiselandmark";
    public static  String employeeWiseLandmarkUrl=baseUrl+"user/employeewiselandmark";
    public static  String getCompletedNonCompletedLandmarkUrl=baseUrl+"user/getcompletednoncompletedlandmark";

    public static  String getOrderListUrl=baseUrl+"user/getorderlist";
    public static  String getPlaceTypeListUrl=baseUrl+"user/getplacetypelist";
    public static  String updateOrderDetailUrl=baseUrl+"user/updateorderdetail";
    public static  String updateFinalOrderDetailUrl=baseUrl+"user/updatefinalorderdetail";
    public static  String getOrderIdUrl=baseUrl+"user/getorderid";
    public static  String getProductDeliveryDetailsUrl=baseUrl+"user/getproductdeliverydetails";
    public static  String updateOrderDeliveryUrl=baseUrl+"user/updateorderdelivery";
    public static  String getOrderListForDeliveryUrl=baseUrl+"user/getorderlistfordelivery";
    public static  String getCurrentWorkingProjectUrl=baseUrl+"user/getcurrentworkingproject";
    public static  String submitCurrentProjectDetailUrl=baseUrl+"user/submitcurrentprojectdetail";
    public static  String updateCurrentProjectStatusUrl=baseUrl+"user/updatecurrentprojectstatus";
    public static  String getProjectAndEmployeeListUrl=baseUrl+"user/getprojectandemployeelist";
    public static  String getWorkingProjectDetailUrl=baseUrl+"user/getworkingprojectdetail";

    /**
     * Separate from myLeaveBalanceUrl above. The -newpattern ending yields its own address, so
     * both balance URLs exist side by side, and callers choose one by choosing the field.
     */
    public static  String myLeaveBalanceNewPatternUrl=baseUrl+"user/myleavebalance-newpattern";
    public static  String streetSweepRoutWiseLandmarkUrl=baseUrl+"user/streetsweeproutwiselandmark";
    public static  String downloadPdfsPaySlipUrl=baseUrl+"user/downloadpdfspayslip";
    public static  String getEmpListForOfcLandmarkUrl=baseUrl+"user/getemplistforofclandmark";
    public static  String setOfcLandmarkWithEmpUrl=baseUrl+"user/setofclandmarkwithemp";
    public static  String getOfcLandmarkListUrl=baseUrl+"user/getofclandmarklist";
    public static  String getOrderDetailReportUrl=baseUrl+"user/getorderdetailreport";
    public static  String getOrderExpectedDispatchDateListUrl=baseUrl+"user/getorderexpecteddispatchdatelist";
    public static  String getOrderListForTrackingUrl=baseUrl+"user/getorderlistfortracking";
    public static  String getCompanyIdWiseItemListUrl=baseUrl+"user/getcompanyidwiseitemlist";
    public static  String getCustomerListNewUrl=baseUrl+"user/getcustomerlistnew";
    public static  String getBeatLocalityNewUrl=baseUrl+"user/getbeatlocalitynew";
    public static  String getFirstLevelTargetDetailUrl=baseUrl+"user/getfirstleveltargetdetail";

    /**
     * The space after + here and in later lines is whitespace only. The concatenated result is the
     * same as in the lines without it.
     */
    public  static String  addServiceComplainRequestUrl=baseUrl+ "user/addservicecomplainrequest";
    public  static String  getServiceComplainRequestsUrl=baseUrl+ "user/getservicecomplainrequests";
    public  static String  getMyComplainRequestsUrl=baseUrl+ "user/getmycomplainrequests";
    public  static String  submitCheckInOutDataUrl=baseUrl+ "user/submitcheckinoutdata";
    public  static String  getMyTodaysDistanceUrl=baseUrl+ "user/getmytodaysdistance";
    public  static String  insertCrmMeetingDetailUrl=baseUrl+ "user/insertcrmmeetingdetail";
    public  static String   getUserListUrl=baseUrl+"user/getuserlist";
    public  static String   getOfficerTargetDetailsUrl=baseUrl+"user/getofficertargetdetails";
    public  static String   getMyChildUrl=baseUrl+"user/getmychild";
    public  static String   getMyChildDetailsUrl=baseUrl+"user/getmychilddetails";
    public  static String   getOrderDetailReportForSrLevelUrl=baseUrl+"user/getorderdetailreportforsrlevel";
    public  static String   updateCustomerDetailUrl=baseUrl+"user/updatecustomerdetail";
    public  static String   getCustomerListUrl=baseUrl+"user/getcustomerlist";
    /**
     * Colleague mobile check and colleague pin addition are distinct paths with no shared
     * variable. Changing the base or one literal does not affect the other beyond the common
     * baseUrl.
     */
    public  static String   checkMobileForColleagueUrl=baseUrl+ "user/checkmobileforcolleague";
    public  static String   addPinForColleagueUrl=baseUrl+ "user/addpinforcolleague";
    public  static String   uploadCurrentLocationUrl=baseUrl+ "user/uploadcurrentlocation";
    public  static String   addNewProjectUrl=baseUrl+ "user/addnewproject";
    public  static String   insertCrmVisitDetailUrl=baseUrl+ "user/insertcrmvisitdetail";
    public  static String   getExpectedDateUrl=baseUrl+ "user/getexpecteddate";
    public  static String   updateOrderSummaryDetailUrl=baseUrl+ "user/updateordersummarydetail";
    public  static String   getProductWiseOfficerReportUrl=baseUrl+ "user/getproductwiseofficerreport";
    public  static String   getCrmModuleListUrl=baseUrl+ "user/getcrmmodulelist";
    public  static String   deleteOrderListUrl=baseUrl+ "user/deleteorderlist";

    /**
     * New, gift and sample visit submissions each have a full path, and updating visit out-time is
     * another. None is derived from submitVisitDetailUrl declared earlier.
     */
    public  static String   submitNewVisitDetailUrl=baseUrl+ "user/submitnewvisitdetail";
    public  static String   submitGiftVisitDetailUrl=baseUrl+ "user/submitgiftvisitdetail";
    public  static String   submitSampleVisitDetailUrl=baseUrl+ "user/submitsamplevisitdetail";
    public  static String   updateVisitOutTimeDetailUrl=baseUrl+ "user/updatevisitouttimedetail";
    public  static String   getVisitOnlyFlagUrl=baseUrl+ "user/getvisitonlyflag";
    public  static String   getCustomerListForFilterUrl=baseUrl+ "user/getcustomerlistforfilter";
    public  static String   getGiftDetailUrl=baseUrl+ "user/getgiftdetail";
    public  static String   getSampleDetailUrl=baseUrl+ "user/getsampledetail";
    public  static String   getProductDeliveryDialogDetailsUrl=baseUrl+ "user/getproductdeliverydialogdetails";
    public  static String   getListOfBeatWithOutletUrl=baseUrl+ "user/getlistofbeatwithoutlet";
    public  static String   getChildAndBeatListUrl=baseUrl+ "user/getchildandbeatlist";
    public  static String   assignUserIntoBeatUrl=baseUrl+ "user/assignuserintobeat";
    public  static String   getTourPlanOfTheMonthUrl=baseUrl+ "user/gettourplanofthemonth";
    public  static String   tourProgrammeEntryUrl=baseUrl+ "user/tourprogrammeentry";
    public  static String   getExpenseMasterUrl=baseUrl+ "user/getexpensemaster";
    public  static String   submitExpenseUrl=baseUrl+ "user/submitexpense";
    public  static String   reassignEmployeeUrl=baseUrl+ "user/reassignemployee";
    public  static String   getCustomerOtherDetailUrl=baseUrl+ "user/getcustomerotherdetail";
    public  static String   getMyPharmaExpenseDetailUrl=baseUrl+ "user/getmypharmaexpensedetail";
    public  static String   submitPlanDetailUrl=baseUrl+ "user/submitplandetail";
    public  static String   getMyAllPaymentBillsUrl=baseUrl+ "user/getmyallpaymentbils";
    /**
     * The extend and set demo-version paths are independent strings. Which one applies in a given
     * state is decided outside this class.
     */
    public  static String   extendDemoVersionUrl=baseUrl+ "user/extenddemoversion";

    public  static String   setDemoVersionUrl=baseUrl+ "user/setdemoversion";
    public  static String   getOfferListUrl=baseUrl+ "user/getofferlist";
    public  static String   getOfferPriceUrl=baseUrl+ "user/getofferprice";
    public  static String   getSubscriptionPageMonthOfferUrl=baseUrl+ "user/getsubscriptionpagemonthoffer";
    public  static String   getApplyCouponUrl=baseUrl+ "user/getapplycoupon";
    public  static String   getMyEmpListForBeatAssignUrl=baseUrl+ "user/getmyemplistforbeatassign";

    public  static String updateEmpBeatAssignDetailUrl=baseUrl+ "user/updateempbeatassigndetail";
    public  static String   getBeatListIdUrl=baseUrl+ "user/getbeatlistid";
    /**
     * The subscription fields share the getsubscription and updatesubscription stems only as
     * written text. Nothing composes them from a shared constant, so a change to that stem means
     * editing each literal.
     */
    public  static String   getSubscriptionTransactionReportUrl=baseUrl+ "user/getsubscriptiontransactionreport";
    public  static String   getSubscriptionMyPlanDetailsUrl=baseUrl+ "user/getsubscriptionmyplandetails";
    public  static String   getSubscriptionMyPlanReminderUrl=baseUrl+ "user/getsubscriptionmyplanreminder";
    public  static String   getSubscriptionAddRemoveUserListUrl=baseUrl+ "user/getsubscriptionaddremoveuserlist";
    public  static String updateSubscriptionPlanDetailUrl=baseUrl+ "user/updatesubscriptionplandetail";
    public  static String getSubscriptionPlanCheckForApproveRejectUrl=baseUrl+ "user/getsubscriptionplancheckforapprovereject";
    public  static String   updateSubscriptionPlanForUserCountUpdateDetailUrl=baseUrl+ "user/updatesubscriptionplanforusercountupdatedetail";
    public  static String   updateSubscriptionPlanDetailWithoutPaymentUrl=baseUrl+ "user/updatesubscriptionplandetailwithoutpayment";
    public  static String   getSubscriptionAddRemoveUserListForUserCountUrl=baseUrl+ "user/getsubscriptionaddremoveuserlistforusercount";
    /**
     * The only field using the master-employee/ prefix. A base set through api.base.url must serve
     * this prefix as well as user/ and get-master/.
     */
    public  static String   sysAtteUrl=baseUrl+ "master-employee/sysatte";
    /**
     * A third live-location upload path besides uploadLiveLatLngUrl and testUploadLiveLatLngUrl.
     * The three differ only in their last segment.
     */
    public  static String   uploadLiveLatLngUsingMapUrl=baseUrl+ "user/uploadlivelatlngusingmap";
    public  static String   updateTourProgramUrl=baseUrl+ "user/updatetourprogram";
    public  static String   getSubscriptionMyPlanRefundCancelRequestUrl=baseUrl+ "user/getsubscriptionmyplanrefundcancelrequest";
    public  static String   getPharmaUserLevelDetailsUrl=baseUrl+ "user/getpharmauserleveldetails";
    public  static String   offerPosterDetailsUrl=baseUrl+ "user/offerposterdetails";
    /**
     * New endpoints follow the same pattern: declare them after baseUrl with a relative path that
     * has no leading slash, and they pick up the configured base at class load.
     */
    public  static String   getPlanOrDemoPlanStatusDetailsUrl=baseUrl+ "user/getplanordemoplanstatusdetails";

}
