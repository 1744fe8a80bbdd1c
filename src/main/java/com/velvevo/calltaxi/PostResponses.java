/*
 * Turns the JSON replies of a taxi-calling service into values the app reads back. Each parse
 * method takes the raw response text and stores the parsed object in jsonObject. It then copies
 * named keys into this instance's fields through their setters, in source order. List responses
 * also fill groups of public static lists, one list per key, whose entries line up by index.
 * Fields are shared across methods, so each one holds whatever the latest method wrote to it. A
 * JSONException is caught and printed, so keys read before the failing one are stored and later
 * fields keep their earlier values.
 */
package com.velvevo.calltaxi;

import activity_intent.History_callTaxi;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostResponses {
	/**
	 * Holds the object parsed by the most recent parse method. When the text itself fails to
	 * parse, the assignment never happens and the previous object stays here. Through
	 * getJsonObject, callers can read keys that no method copies into a field.
	 */
	JSONObject jsonObject = null;

	/**
	 * Only EntInitJsonV20 writes this, from IsGUIDExpired; isGUIDExpired and getGUIDExpired both
	 * return it.
	 */
	private boolean IsGUIDExpired;
	/**
	 * Starts true. Methods that never read IsAuth, such as LoginJsonV20, RegisterMemberJsonV20 and
	 * the fare, card and payment methods, leave it true unless an earlier call on this same
	 * instance stored false.
	 */
	private boolean IsAuth = true;			// 是否通過會員驗證
	private boolean IsDispatching; 		// 該筆訂單是否派車中
	private boolean IsExpired; 			// 該筆 Coupon 是否過期
	private boolean IsLike; 				// 是否為已加入我的最愛
	private boolean IsSuccess;				// 是否查詢成功

	private boolean MustUpdate;			// 是否須進行版本更新
	private boolean ServiceEnable;			// 該服務是否開啟
	private boolean HasCardFirstBinding;
	private boolean HasCurrentCall;		// 該使用者是否有訂單資料在現在進行中
	private boolean HasDiscount;
	private boolean HasRecommendInput;	// 該使用者是否已填入推薦人
	private boolean HasRecord;				// 該筆訂單是否有記錄
	private boolean HasTrack;				// 該筆訂單是否有軌跡
	private boolean IsUsed;				// 該筆 Coupon 是否已被使用過
	private boolean CanDismiss;			// 是否可以取消計程車
	/**
	 * Starts false and only LoginJsonV20 sets it. If the login reply is missing any key read
	 * before HasPhoneVerify, it keeps false or its earlier value.
	 */
	private boolean HasPhoneVerify = false;	// 電話認證
	private boolean IsQRCodeScan;			// 企業掃QR Code
	private boolean IsPickupDTFixed;
	private boolean IsCauseRequired;		// 電子地帖：電子地帖事由是否必填
	private boolean IsExtraFieldRequired;	// 電子地帖：電子地帖是否必填
	private boolean IsBackToMain;
	private boolean IsShowExtraField;		// 電子地帖是否啟用

	private int Amount;					// 費用
	/**
	 * Shared by several responses: coupon items, address book items, liked-driver items and
	 * DeleteLikeDislikeDriverV20 all write here. After a list parse it holds the last item's ID.
	 */
	private int ID;						// 該筆 business / cupon 的 ID
	private int DriverID;					// 該駕駛的 ID
	private int Height;					// 圖片的長度
	private int Width;						// 圖片的寬度
	private int SN;
	private int NewsID;					// 消息ID
	private int DiscountAmount;
	private int TaxiFare;
	private int Duration;					// 所需時間

	/**
	 * Filled only by TaxiFareCalculatorAdv, which reads the Distance key with getInt.
	 * CurrentCallV20 and NearbyLikeCarV20 read the same key name as text into Distance instead.
	 */
	private int DistanceInt;
	/**
	 * Card ID from CTCardListV20. It is kept apart from ID, so parsing a card list does not
	 * overwrite a coupon, address or driver ID.
	 */
	private int CardList_ID;
	private int LowestAmount;
	private int AddressBookID;

	/**
	 * Top-level driver rating from DriverInfoV20. It needs its own field because that method's
	 * CommentList loop overwrites Rating with each comment's score. For example, with a top-level
	 * 4.5 and comments rated 5 and 3, Rating_ ends at 4.5 and Rating at 3.
	 */
	private double Rating_;
	private double D;
	private double Lat; 					// 緯度
	private double Lng;					// 經度
	/**
	 * Per-item rating written by DriverThumbnailV20, the DriverInfoV20 comment loop and the
	 * liked-driver list, so after a list parse it holds the last item's value.
	 */
	private double Rating;			 	// 該駕駛的評分
	private double DriverLat;
	private double DriverLng;

	private double PickupLat;
	private double PickupLng;

	/**
	 * Driver ID read as text by GetPaymentCode and GetDriverInfoWithCQRCode with getString. This
	 * is separate from the int DriverID that CurrentCallV20 and History_parseList fill with
	 * getInt.
	 */
	private String AndroidPay_DriverID;
	private String ExtraField;
	private String ExtraFieldPrompt;
	private String Reason = null;
	private String CallNo = null;
	private String ClientID = null;
	private String ETA = null;
	private String JobID = null;
	private String VehicleID = null;
	private String SpecialNotice = null;
	private String CarExhaust = null;
	private String ServiceName = null;
	private String Description = null;
	private String EventName = null;
	private String Name = null;
	private String ValidDT = null;
	private String Account = null;
	private String CompanyName = null;
	private String StartAddress = null;
	private String CarModel = null;
	/**
	 * History rating kept as text (read with getString) and inserted into the list_rat label
	 * unchanged.
	 */
	private String Ratingstring = null;
	private String Email = null;
	private String Class_ = null;
	private String FirstName = null;
	private String Gender = null;
	private String LastName = null;
	private String Address = null;
	private String AddressMemo = null;
	private String CallDT = null;
	private String ETADT = null;
	private String CarYear = null;
	private String Token = null;
	private String OpDate = null;
	/**
	 * Starts as an empty string rather than null, unlike most text fields here, so getCarDoor
	 * returns "" until DriverInfoV20 reads CarDoor.
	 */
	private String CarDoor = "";
	private String GUID = null;
	private String ImageData = null;
	private String OPDateString = null;
	private String Comment = null;
	private String DateString = null;
	private String Mode = null;
	private String PayType = null;
	private String PayTypeList = null;
	private String Status = null;
	private String CallDate = null;
	private String ShortName = null;
	private String UserName = null;
	private String PID = null;
	private String ESBValidTimeRange = null;
	private String EndAddress = null;
	private String CarType = null;
	private String FilteredServiceListString = null;
	private String PointlessProperty = null;
	private String TaxiService = null;
	private String MerchantName = null;
	private String TradeRecord = null;
	private String TransDateString = null;
	private String Region = null;
	/**
	 * Distance as text, written per item by CurrentCallV20 and NearbyLikeCarV20.
	 */
	private String Distance = null;
	boolean parseList = false;

	public String getCarImageData() {
		return CarImageData;
	}
	public void setCarImageData(String carImageData) {
		CarImageData = carImageData;
	}
	public boolean isHasPhoneVerify() {
		return HasPhoneVerify;
	}
	public void setHasPhoneVerify(boolean hasPhoneVerify) {
		HasPhoneVerify = hasPhoneVerify;
	}
	/**
	 * DriverInfoV20 fills this with optString, so a reply without CarImageData stores "" instead
	 * of stopping the parse.
	 */
	private String CarImageData = null;			// 車籍影像資料
	public String getDriverName() {
		return DriverName;
	}
	public void setDriverName(String DriverName) {
		this.DriverName = DriverName;
	}
	private String DriverName = null;			// 駕駛姓名
	public String getUserOneTimeCause() {
		return UserOneTimeCause;
	}
	public void setUserOneTimeCause(String userOneTimeCause) {
		UserOneTimeCause = userOneTimeCause;
	}
	public String getAndroidPay_DriverID() {
		return AndroidPay_DriverID;
	}
	public void setAndroidPay_DriverID(String androidPay_DriverID) {
		AndroidPay_DriverID = androidPay_DriverID;
	}
	private String UserOneTimeCause = null; 	//使用者自定義事由

	public String getLicenseImageData() {
		return LicenseImageData;
	}
	public void setLicenseImageData(String licenseImageData) {
		LicenseImageData = licenseImageData;
	}

	public String getRegistrationID() {
		return RegistrationID;
	}
	public void setRegistrationID(String registrationID) {
		RegistrationID = registrationID;
	}

	/**
	 * Read with getString in DriverInfoV20. A reply without RegistrationID stops that method
	 * before CarDoor, Name, the license image and both lists.
	 */
	private String RegistrationID; /*車輛登記*/
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}

	/**
	 * Also required by DriverInfoV20. It is read last among the top-level keys, just before
	 * CommentList.
	 */
	private String LicenseImageData; /*駕照影像資料*/


	/**
	 * Filled by GetPaymentCode from its Code key.
	 */
	private String Code = null;

	public String getClassFeeUrl() {
		return ClassFeeUrl;
	}
	public void setClassFeeUrl(String classFeeUrl) {
		ClassFeeUrl = classFeeUrl;
	}

	/**
	 * Filled by LoginJsonV20 from ClassFeeUrl.
	 */
	private String ClassFeeUrl = null;

	public String getBinCode() {
		return BinCode;
	}
	public void setBinCode(String binCode) {
		BinCode = binCode;
	}


	public String getCardKey() {
		return CardKey;
	}
	public void setCardKey(String cardKey) {
		CardKey = cardKey;
	}

	public String getCardToken() {
		return CardToken;
	}
	public void setCardToken(String cardToken) {
		CardToken = cardToken;
	}

	public boolean isDefault() {
		return IsDefault;
	}
	public void setDefault(boolean isDefault) {
		IsDefault = isDefault;
	}

	public String getIssuer() {
		return Issuer;
	}
	public void setIssuer(String issuer) {
		Issuer = issuer;
	}

	public String getLastFour() {
		return LastFour;
	}
	public void setLastFour(String lastFour) {
		LastFour = lastFour;
	}

	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}

	public int getCardList_ID() {
		return CardList_ID;
	}
	public void setCardList_ID(int cardList_ID) {
		CardList_ID = cardList_ID;
	}

	// CTCardListV20 使用
	private String BinCode;
	/**
	 * CTCardListV20 overwrites these card fields for each card, so after parsing they describe the
	 * last card in CTCardList. The full set is kept in the static card lists further down.
	 */
	private String CardKey;
	private String CardToken;
	private boolean IsDefault;
	private String Issuer;
	private String LastFour;
	private String Type;

	/**
	 * The pickup fields are filled only by GetESBInfoByQRCodeV20.
	 */
	private String PickupAddress; 	//上車點地址
	private String PickupDTString;
	public String getPickupAddress() {
		return PickupAddress;
	}
	public void setPickupAddress(String pickupAddress) {
		PickupAddress = pickupAddress;
	}
	public String getPickupDTString() {
		return PickupDTString;
	}
	public void setPickupDTString(String pickupDTString) {
		PickupDTString = pickupDTString;
	}
	public double getPickupLat() {
		return PickupLat;
	}
	public void setPickupLat(double pickupLat) {
		PickupLat = pickupLat;
	}
	public double getPickupLng() {
		return PickupLng;
	}
	public void setPickupLng(double pickupLng) {
		PickupLng = pickupLng;
	}

	/**
	 * Driver ID as text from GetESBInfoByQRCodeV20. It is separate from AndroidPay_DriverID and
	 * the int DriverID, so each flow keeps its own value.
	 */
	String ESBDriverID;
	public String getESBDriverID() {
		return ESBDriverID;
	}
	public void setESBDriverID(String eSBDriverID) {
		ESBDriverID = eSBDriverID;
	}

	/**
	 * Written per item by CurrentCallV20 and copied into list_DriverLastDT.
	 */
	private String DriverLastDT = null;	// JSON 的 DriverLastDT
	/**
	 * Written per item by NearbyLikeCarV20 and copied into list_like_LastDTString.
	 */
	private String LastDTString = null;

	public double getRating_() {
		return Rating_;
	}
	public void setRating_(double rating_) {
		Rating_ = rating_;
	}

	public String getDriverLastDT() {
		return DriverLastDT;
	}
	public void setDriverLastDT(String driverLastDT) {
		DriverLastDT = driverLastDT;
	}

	public String getLastDTString() {
		return LastDTString;
	}
	public void setLastDTString(String lastDTString) {
		LastDTString = lastDTString;
	}

	public double getD() {
		return D;
	}
	public void setD(double d) {
		D = d;
	}

	public int getLowestAmount() {
		return LowestAmount;
	}
	public void setLowestAmount(int lowestAmount) {
		LowestAmount = lowestAmount;
	}

	/**
	 * Filled by LinePayWithPrime. It is read last there, so it is unchanged when IsSuccess or
	 * Reason is missing.
	 */
	String PaymentUrl;
	public String getPaymentUrl() {
		return PaymentUrl;
	}
	public void setPaymentUrl(String paymentUrl) {
		PaymentUrl = paymentUrl;
	}

	public int getAddressBookID() {
		return AddressBookID;
	}
	public void setAddressBookID(int addressBookID) {
		AddressBookID = addressBookID;
	}

	/**
	 * Filled only by TaxiFareCalculator.
	 */
	private String TimeString = null;
	public String getTimeString() {
		return TimeString;
	}
	public void setTimeString(String timeString) {
		TimeString = timeString;
	}
	public String getResult() {
		return Result;
	}
	public void setResult(String result) {
		Result = result;
	}

	private String Destination = null;
	/**
	 * Written by GetPaymentCode, AndroidPayWithPaymentToken and each TradeList item in
	 * TapPayTradeListV20, so it holds the latest of these.
	 */
	private String Result = null;

	private List NoneCashPayTypeList;

	public List getNoneCashPayTypeList() {
		return NoneCashPayTypeList;
	}
	public void setNoneCashPayTypeList(List noneCashPayTypeList) {
		NoneCashPayTypeList = noneCashPayTypeList;
	}

	public String getFilteredServiceListString() {
		return FilteredServiceListString;
	}

	public void setFilteredServiceListString(String filteredServiceListString) {
		FilteredServiceListString = filteredServiceListString;
	}

	public int getDistanceInt() {
		return DistanceInt;
	}

	public void setDistanceInt(int distanceInt) {
		DistanceInt = distanceInt;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getPayTypeList() {
		return PayTypeList;
	}

	public void setPayTypeList(String payTypeList) {
		PayTypeList = payTypeList;
	}

	public String getRatingstring() {
		return Ratingstring;
	}

	public void setRatingstring(String ratingstring) {
		Ratingstring = ratingstring;
	}

	public boolean isServiceEnable() {
		return ServiceEnable;
	}

	public void setServiceEnable(boolean serviceEnable) {
		ServiceEnable = serviceEnable;
	}

	public String getServiceName() {
		return ServiceName;
	}

	public void setServiceName(String serviceName) {
		ServiceName = serviceName;
	}

	public String getCarYear() {
		return CarYear;
	}

	public void setCarYear(String carYear) {
		CarYear = carYear;
	}

	public String getCarType() {
		return CarType;
	}

	public void setCarType(String carType) {
		CarType = carType;
	}

	public String getCarModel() {
		return CarModel;
	}

	public void setCarModel(String carModel) {
		CarModel = carModel;
	}

	public String getCarExhaust() {
		return CarExhaust;
	}

	public void setCarExhaust(String carExhaust) {
		CarExhaust = carExhaust;
	}

	public String getSpecialNotice() {
		return SpecialNotice;
	}

	public void setSpecialNotice(String specialNotice) {
		SpecialNotice = specialNotice;
	}

	public String getPayType() {
		return PayType;
	}

	public void setPayType(String payType) {
		PayType = payType;
	}

	public String getMode() {
		return Mode;
	}

	public void setMode(String mode) {
		Mode = mode;
	}

	public String getEndAddress() {
		return EndAddress;
	}

	public void setEndAddress(String endAddress) {
		EndAddress = endAddress;
	}

	public String getETADT() {
		return ETADT;
	}

	public void setETADT(String ETADT) {
		this.ETADT = ETADT;
	}

	public double getDriverLng() {
		return DriverLng;
	}

	public void setDriverLng(double driverLng) {
		DriverLng = driverLng;
	}

	public double getDriverLat() {
		return DriverLat;
	}

	public void setDriverLat(double driverLat) {
		DriverLat = driverLat;
	}

	public String getStartAddress() {
		return StartAddress;
	}

	public void setStartAddress(String StartAddress) {
		this.StartAddress = StartAddress;
	}


	public boolean isCanDismiss() {
		return CanDismiss;
	}
	public void setCanDismiss(boolean canDismiss) {
		CanDismiss = canDismiss;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}


	public String getReason() {
		return Reason;
	}

	public void setReason(String Reason) {
		this.Reason = Reason;
	}

	public String getCallNo() {
		return CallNo;
	}

	public void setCallNo(String CallNo) {
		this.CallNo = CallNo;
	}

	public String getClientID() {
		return ClientID;
	}

	public void setClientID(String ClientID) {
		this.ClientID = ClientID;
	}

	public String getETA() {
		return ETA;
	}

	public void setETA(String ETA) {
		this.ETA = ETA;
	}

	public String getJobID() {
		return JobID;
	}

	public void setJobID(String JobID) {
		this.JobID = JobID;
	}

	public String getVehicleID() {
		return VehicleID;
	}

	public void setVehicleID(String VehicleID) {
		this.VehicleID = VehicleID;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}


	public String getEventName() {
		return EventName;
	}

	public void setEventName(String EventName) {
		this.EventName = EventName;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getValidDT() {
		return ValidDT;
	}

	public void setValidDT(String ValidDT) {
		this.ValidDT = ValidDT;
	}

	/***** CRUDAccountInfoJsonV20 ************/
	public String getAccount() {
		return Account;
	}

	public void setAccount(String Account) {
		this.Account = Account;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String CompanyName) {
		this.CompanyName = CompanyName;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String Email) {
		this.Email = Email;
	}

	public String getFirstName() {
		return FirstName;
	}

	public void setFirstName(String FirstName) {
		this.FirstName = FirstName;
	}

	public String getGender() {
		return Gender;
	}

	public void setGender(String Gender) {
		this.Gender = Gender;
	}

	public String getLastName() {
		return LastName;
	}

	public void setLastName(String LastName) {
		this.LastName = LastName;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String Address) {
		this.Address = Address;
	}

	public String getAddressMemo() {
		return AddressMemo;
	}

	public void setAddressMemo(String AddressMemo) {
		this.AddressMemo = AddressMemo;
	}

	public String getOpDate() {
		return OpDate;
	}

	public void setOpDate(String OpDate) {
		this.OpDate = OpDate;
	}

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String GUID) {
		this.GUID = GUID;
	}

	public String getImageData() {
		return ImageData;
	}

	public void setImageData(String ImageData) {
		this.ImageData = ImageData;
	}

	public String getOPDateString() {
		return OPDateString;
	}

	public void setOPDateString(String OPDateString) {
		this.OPDateString = OPDateString;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String Comment) {
		this.Comment = Comment;
	}

	public String getDateString() {
		return DateString;
	}

	public void setDateString(String DateString) {
		this.DateString = DateString;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String Status) {
		this.Status = Status;
	}

	public String getCallDate() {
		return CallDate;
	}

	public void setCallDate(String CallDate) {
		this.CallDate = CallDate;
	}

	public String getShortName() {
		return ShortName;
	}

	public void setShortName(String ShortName) {
		this.ShortName = ShortName;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	/***** EntBindingJsonV20 **********/
	public String getPID() {
		return PID;
	}

	public void setPID(String PID) {
		this.PID = PID;
	}

	public String getESBValidTimeRange() {
		return ESBValidTimeRange;
	}

	public void setESBValidTimeRange(String ESBValidTimeRange) {
		this.ESBValidTimeRange = ESBValidTimeRange;
	}

	public String getPointlessProperty() {
		return PointlessProperty;
	}

	public void setPointlessProperty(String PointlessProperty) {
		this.PointlessProperty = PointlessProperty;
	}

	public String getTaxiService() {
		return TaxiService;
	}

	public void setTaxiService(String TaxiService) {
		this.TaxiService = TaxiService;
	}

	public String getMerchantName() {
		return MerchantName;
	}

	public void setMerchantName(String MerchantName) {
		this.MerchantName = MerchantName;
	}

	public String getTradeRecord() {
		return TradeRecord;
	}

	public void setTradeRecord(String TradeRecord) {
		this.TradeRecord = TradeRecord;
	}

	public String getTransDateString() {
		return TransDateString;
	}

	public void setTransDateString(String TransDateString) {
		this.TransDateString = TransDateString;
	}

	public String getRegion() {
		return Region;
	}

	public void setRegion(String Region) {
		this.Region = Region;
	}

	public boolean isHasRecord() {
		return HasRecord;
	}

	public void setHasRecord(boolean HasRecord) {
		this.HasRecord = HasRecord;
	}

	public boolean isDispatching() {
		return IsDispatching;
	}

	public void setDispatching(boolean IsDispatching) {
		this.IsDispatching = IsDispatching;
	}

	public boolean isExpired() {
		return IsExpired;
	}

	public void setExpired(boolean IsExpired) {
		this.IsExpired = IsExpired;
	}

	public boolean isUsed() {
		return IsUsed;
	}

	public void setUsed(boolean IsUsed) {
		this.IsUsed = IsUsed;
	}

	public boolean isAuth() {
		return IsAuth;
	}

	public void setAuth(boolean authState) {
		this.IsAuth = authState;
	}

	public boolean isLike() {
		return IsLike;
	}

	public void setLike(boolean IsLike) {
		this.IsLike = IsLike;
	}

	public boolean isHasDiscount() {
		return HasDiscount;
	}

	public void setHasDiscount(boolean HasDiscount) {
		this.HasDiscount = HasDiscount;
	}

	/********** LoginJsonV20 ****************/
	public boolean isHasCardFirstBinding() {
		return HasCardFirstBinding;
	}

	public void setHasCardFirstBinding(boolean HasCardFirstBinding) {
		this.HasCardFirstBinding = HasCardFirstBinding;
	}

	public boolean isHasCurrentCall() {
		return HasCurrentCall;
	}

	public void setHasCurrentCall(boolean HasCurrentCall) {
		this.HasCurrentCall = HasCurrentCall;
	}

	public boolean isHasRecommendInput() {
		return HasRecommendInput;
	}

	public void setHasRecommendInput(boolean HasRecommendInput) {
		this.HasRecommendInput = HasRecommendInput;
	}

	public boolean isMustUpdate() {
		return MustUpdate;
	}

	public void setMustUpdate(boolean MustUpdate) {
		this.MustUpdate = MustUpdate;
	}

	/********** 通用 ****************/
	public boolean isSuccess() {
		return IsSuccess;
	}

	public void setSuccess(boolean success) {
		this.IsSuccess = success;
	}

	public boolean isHasTrack() {
		return HasTrack;
	}

	public void setHasTrack(boolean HasTrack) {
		this.HasTrack = HasTrack;
	}

	public boolean isGUIDExpired() {
		return IsGUIDExpired;
	}

	public void setGUIDExpired(boolean IsGUIDExpired) {
		this.IsGUIDExpired = IsGUIDExpired;
	}

	public boolean getGUIDExpired() {
		return IsGUIDExpired;
	}

	public int getAmount() {
		return Amount;
	}

	public void setAmount(int Amount) {
		this.Amount = Amount;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public int getDriverID() {
		return DriverID;
	}

	public void setDriverID(int DriverID) {
		this.DriverID = DriverID;
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int Height) {
		this.Height = Height;
	}

	public int getWidth() {
		return Width;
	}

	public void setWidth(int Width) {
		this.Width = Width;
	}

	public int getSN() {
		return SN;
	}

	public void setSN(int SN) {
		this.SN = SN;
	}

	public int getNewsID() {
		return NewsID;
	}

	public void setNewsID(int NewsID) {
		this.NewsID = NewsID;
	}

	public int getDiscountAmount() {
		return DiscountAmount;
	}

	public void setDiscountAmount(int DiscountAmount) {
		this.DiscountAmount = DiscountAmount;
	}

	public int getTaxiFare() {
		return TaxiFare;
	}

	public void setTaxiFare(int TaxiFare) {
		this.TaxiFare = TaxiFare;
	}

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String Distance) {
		this.Distance = Distance;
	}

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int Duration) {
		this.Duration = Duration;
	}

	public double getLat() {
		return Lat;
	}

	public void setLat(double Lat) {
		this.Lat = Lat;
	}

	public double getLng() {
		return Lng;
	}

	public void setLng(double Lng) {
		this.Lng = Lng;
	}

	public double getRating() {
		return Rating;
	}

	public void setRating(double Rating) {
		this.Rating = Rating;
	}

	public List getJobIDList() {
		return JobIDList;
	}

	public void setJobIDList(List jobIDList) {
		JobIDList = jobIDList;
	}

	private List JobIDList;

	public String getCallDT() {
		return CallDT;
	}

	public void setCallDT(String CallDT) {
		this.CallDT = CallDT;
	}

	/**
	 * Reads only IsSuccess, Reason and IsAuth, in that order. If IsSuccess is missing, Reason and
	 * IsAuth keep their earlier values.
	 */
	public void AddRecommenderV20(String html){
		try {
			jsonObject = new JSONObject(html);

			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null text is parsed as "", which throws JSONException and so reaches the same catch as a
	 * missing key. That catch is where the call-result preference is cleared.
	 */
	public void CallTaxiJsonV20(String html){//叫車
		try {
			jsonObject = new JSONObject((html==null) ? "" : html);

			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			this.setCallNo(jsonObject.getString("CallNo"));
			this.setClientID(jsonObject.getString("ClientID"));
			this.setETA(jsonObject.getString("ETA"));
			this.setJobID(jsonObject.getString("JobID"));
			this.setVehicleID(jsonObject.getString("VehicleID"));

			// This log runs only after all eight keys have been read, so it appears only for a
			// complete reply.
			Log.e("CallTaxiJsonV20-",jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("CallTaxiJsonV20","-JSONException");
			// Stores false under the "有無叫車結果" key in MainActivity.sp whenever parsing fails. Any
			// of the eight keys being absent, or the text not being JSON, leads here.
			MainActivity.sp.edit().putBoolean("有無叫車結果",false).apply();
		}
	}

	/**
	 * Reads the status keys and JobID. On any JSONException it clears the same call-result
	 * preference as CallTaxiJsonV20.
	 */
	public void CancelCallV20(String html){
		try {
			jsonObject = new JSONObject(html);

			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			this.setJobID(jsonObject.getString("JobID"));
		} catch (JSONException e) {
			e.printStackTrace();
			MainActivity.sp.edit().putBoolean("有無叫車結果",false).apply();
		}
	}

	/**
	 * Status keys only. A failure is printed without touching preferences, unlike the call and
	 * cancel parsers.
	 */
	public void CardFirstBindingV20(String html){
		try {

			jsonObject = new JSONObject(html);

			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status keys only; nothing else from the reply is kept.
	 */
	public void ChangePasswordJsonV20(String html){
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Logs the whole reply before reading any key, so the raw text appears even when a key turns
	 * out to be missing. HasRecord and IsDispatching are read last; a reply missing, for example,
	 * VehicleID leaves both at their previous values.
	 */
	public void CheckCallResultJsonV20(String html){
		try {
			jsonObject = new JSONObject(html);
			Log.e("CheckCallResultJsonV20-",jsonObject.toString());

			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			this.setCallNo(jsonObject.getString("CallNo"));
			this.setClientID(jsonObject.getString("ClientID"));
			this.setETA(jsonObject.getString("ETA"));
			this.setJobID(jsonObject.getString("JobID"));
			this.setVehicleID(jsonObject.getString("VehicleID"));
			this.setHasRecord(jsonObject.getBoolean("HasRecord"));
			this.setDispatching(jsonObject.getBoolean("IsDispatching"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static int NO_Car_Position;
	static String[] custom_pay;

	/**
	 * The static lists in this class are shared by every instance. Each list method replaces its
	 * group with new lists before parsing, so a list reference a caller kept from an earlier parse
	 * still shows the old entries.
	 */
	public static List<String> list_book_Address;		//AddressBookListV20
	public static List<String> list_book_AddressMemo;
	public static List<Integer> list_book_ID;
	public static List<String> list_book_Destination;

	/**
	 * Coupon group rebuilt by both CouponListV20 and ExchangeableCouponV20, so its contents come
	 * from whichever of the two ran last. Index i in every list describes the same coupon.
	 */
	public static List<Integer> list_coupon_Amount;
	public static List<String> list_coupon_Description;
	public static List<String> list_coupon_EventName;
	public static List<Integer> list_coupon_ID;
	public static List<Boolean> list_coupon_IsExpired;
	public static List<Boolean> list_coupon_IsUsed;
	public static List<Integer> list_coupon_LowestAmount;
	public static List<String> list_coupon_Name;
	public static List<String> list_coupon_ValidDT;

	/**
	 * History group filled by History_parseList. CurrentCallV20 also replaces list_Lat and
	 * list_Lng, so those two hold data from whichever of the two methods ran last.
	 */
	public static List<String> list_status;
	public static List<String> list_number;
	public static List<String> list_address;
	public static List<String> list_rat;
	public static List<String> list_jobID;
	public static List<Boolean> list_HasTrack;
	public static List<Double> list_Lat;
	public static List<Double> list_Lng;

	/**
	 * Because the coupon lists are emptied before parsing, a failure leaves them holding only the
	 * coupons read before the failing item, never entries from an earlier reply. Each coupon
	 * passes through the scalar fields on its way into the lists, so afterwards the scalars
	 * describe the last coupon.
	 */
	public void CouponListV20(String html){
		try {
			list_coupon_Amount=new ArrayList();
			list_coupon_Description=new ArrayList();
			list_coupon_EventName=new ArrayList();
			list_coupon_ID=new ArrayList();
			list_coupon_IsExpired=new ArrayList();
			list_coupon_IsUsed=new ArrayList();
			list_coupon_LowestAmount=new ArrayList();
			list_coupon_Name=new ArrayList();
			list_coupon_ValidDT=new ArrayList();

			jsonObject = new JSONObject(html);

			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));

			JSONArray jsonArray = jsonObject.getJSONArray("CouponList");		//抓出jsonObject中"CouponList"這個key的value形態為jsonArray
			Log.e("CouponListV20-",jsonArray.toString());
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);

				// All nine keys are read before any list is appended. A coupon missing, for
				// example, ValidDT therefore adds nothing, and the lists stay equal in length.
				this.setAmount(jsonArrayObject.getInt("Amount"));
				this.setDescription(jsonArrayObject.getString("Description"));
				this.setEventName(jsonArrayObject.getString("EventName"));
				this.setID(jsonArrayObject.getInt("ID"));
				this.setExpired(jsonArrayObject.getBoolean("IsExpired"));
				this.setUsed(jsonArrayObject.getBoolean("IsUsed"));
				this.setLowestAmount(jsonArrayObject.getInt("LowestAmount"));
				this.setName(jsonArrayObject.getString("Name"));
				this.setValidDT(jsonArrayObject.getString("ValidDT"));

				list_coupon_Amount.add(this.getAmount());
				list_coupon_Description.add(this.getDescription());
				list_coupon_EventName.add(this.getEventName());
				list_coupon_ID.add(this.getID());
				list_coupon_IsExpired.add(this.isExpired());
				list_coupon_IsUsed.add(this.isUsed());
				list_coupon_LowestAmount.add(this.getLowestAmount());
				list_coupon_Name.add(this.getName());
				list_coupon_ValidDT.add(this.getValidDT());

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}
	}

	/**
	 * Same lists and keys as CouponListV20, but expired coupons are dropped first. As a result,
	 * list_coupon_IsExpired ends up holding only false entries.
	 */
	public void ExchangeableCouponV20(String html){
		try {
			list_coupon_Amount=new ArrayList();
			list_coupon_Description=new ArrayList();
			list_coupon_EventName=new ArrayList();
			list_coupon_ID=new ArrayList();
			list_coupon_IsExpired=new ArrayList();
			list_coupon_IsUsed=new ArrayList();
			list_coupon_LowestAmount=new ArrayList();
			list_coupon_Name=new ArrayList();
			list_coupon_ValidDT=new ArrayList();

			jsonObject = new JSONObject(html);

			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			JSONArray jsonArray = jsonObject.getJSONArray("CouponList");

			Log.e("ExchangeableCouponV20-",jsonArray.toString());
			// 移除已過期的 Coupon
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonobj =(JSONObject) jsonArray.opt(i);
				// getBoolean makes IsExpired required on every coupon. A coupon without it stops
				// the method before the second loop, so all coupon lists stay empty.
				if(jsonobj.getBoolean("IsExpired") == true){
					// RemoveJSONArray returns a new array without index i, and i-- makes the next
					// pass check the element that moved into slot i. With IsExpired values [true,
					// true, false], slot 0 is removed twice and one coupon is left.
					jsonArray = RemoveJSONArray(jsonArray,i);
					i--;
				}

			}

			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);
				this.setAmount(jsonArrayObject.getInt("Amount"));
				this.setDescription(jsonArrayObject.getString("Description"));
				this.setEventName(jsonArrayObject.getString("EventName"));
				this.setID(jsonArrayObject.getInt("ID"));
				this.setExpired(jsonArrayObject.getBoolean("IsExpired"));
				this.setUsed(jsonArrayObject.getBoolean("IsUsed"));
				this.setLowestAmount(jsonArrayObject.getInt("LowestAmount"));
				this.setName(jsonArrayObject.getString("Name"));
				this.setValidDT(jsonArrayObject.getString("ValidDT"));

				list_coupon_Amount.add(this.getAmount());
				list_coupon_Description.add(this.getDescription());
				list_coupon_EventName.add(this.getEventName());
				list_coupon_ID.add(this.getID());
				list_coupon_IsExpired.add(this.isExpired());
				list_coupon_IsUsed.add(this.isUsed());
				list_coupon_LowestAmount.add(this.getLowestAmount());
				list_coupon_Name.add(this.getName());
				list_coupon_ValidDT.add(this.getValidDT());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every element except the one at pos into a new array and leaves the input unchanged.
	 * A pos outside 0 to length-1 gives a full copy. An exception during copying is printed, and
	 * the part copied so far is returned.
	 */
	public JSONArray RemoveJSONArray(JSONArray jsonarr, int pos){
		JSONArray res = new JSONArray();
		try {
			for(int i=0; i < jsonarr.length(); i++) {
				if(i != pos)
					res.put(jsonarr.get(i));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Logs the full reply first, then reads the status keys followed by the profile keys Account,
	 * CompanyName, Email, FirstName, Gender and LastName. A missing profile key leaves the later
	 * ones at their earlier values.
	 */
	public void CRUDAccountInfoJsonV20(String html){
		try {

			jsonObject = new JSONObject(html);

			Log.e("CRUDAccountInfoJsonV20-",jsonObject.toString());

			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			this.setAccount(jsonObject.getString("Account"));
			this.setCompanyName(jsonObject.getString("CompanyName"));
			this.setEmail(jsonObject.getString("Email"));
			this.setFirstName(jsonObject.getString("FirstName"));
			this.setGender(jsonObject.getString("Gender"));
			this.setLastName(jsonObject.getString("LastName"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status keys only.
	 */
	public void CRUDAddressBookJsonV20(String html){
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getDestination() {
		return Destination;
	}

	public void setDestination(String Destination) {
		this.Destination = Destination;
	}

	/**
	 * Returns the creation-time labels. The list_book lists hold the address label, memo label, ID
	 * and destination at the same index. An item lacking a key stops the loop there, leaving all five
	 * lists with the items read so far.
	 */
	public List<String> AddressBook_parseList(String html){
		List<String> list=new ArrayList<String>();
		list_book_Address=new ArrayList<>();
		list_book_AddressMemo=new ArrayList<>();
		list_book_ID=new ArrayList<>();
		list_book_Destination=new ArrayList<>();
		try {

			jsonObject = new JSONObject(html);



			// No status keys are read here, so isSuccess, getReason and isAuth keep whatever an
			// earlier method stored. A missing or non-array ABList stops the method with all five
			// lists empty.
			JSONArray jsonArray = jsonObject.getJSONArray("ABList");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);
				// Both branches add exactly one entry to each of the five lists so they stay
				// index-aligned. An empty memo adds "" to list_book_AddressMemo rather than skipping
				// it. Lat and Lng are read into the scalars but kept in no list.
				if("".equals(jsonArrayObject.getString("AddressMemo"))){
					this.setAddress(jsonArrayObject.getString("Address"));
					this.setAddressMemo(jsonArrayObject.getString("AddressMemo"));
					this.setDestination(jsonArrayObject.getString("Destination"));
					this.setID(jsonArrayObject.getInt("ID"));
					this.setLat(jsonArrayObject.getDouble("Lat"));
					this.setLng(jsonArrayObject.getDouble("Lng"));
					this.setOpDate(jsonArrayObject.getString("OpDate"));

					// The returned list gets a prefixed creation-time label per item. Only the
					// book lists carry the address, memo, ID and destination.
					list.add("建立時間 : "+this.getOpDate());
					list_book_Address.add("地址 : "+this.getAddress());
					list_book_AddressMemo.add("");
					list_book_ID.add(this.getID());
					list_book_Destination.add(this.getDestination());
				}else{
					this.setAddress(jsonArrayObject.getString("Address"));
					this.setID(jsonArrayObject.getInt("ID"));
					this.setLat(jsonArrayObject.getDouble("Lat"));
					this.setLng(jsonArrayObject.getDouble("Lng"));
					this.setOpDate(jsonArrayObject.getString("OpDate"));
					this.setAddressMemo(jsonArrayObject.getString("AddressMemo"));
					this.setDestination(jsonArrayObject.getString("Destination"));
					list.add("建立時間 : "+this.getOpDate());
					list_book_Address.add("地址 : "+this.getAddress());
					list_book_AddressMemo.add("備註 : "+this.getAddressMemo());
					list_book_ID.add(this.getID());
					list_book_Destination.add(this.getDestination());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getClass_() {
		return Class_;
	}

	public void setClass_(String Class) {
		this.Class_ = Class;
	}


	/**
	 * Current-call group. CurrentCallV20 rebuilds all of these, even for null text, so a null
	 * reply empties them.
	 */
	public static List<String> list_PayType;
	public static List<String> list_AddressMemo;
	public static List<String> list_CallDt;
	public static List<String> list_CallNo;
	public static List<Boolean> list_CanDismiss;
	public static List<String> list_Class;
	public static List<String> list_Distance;
	public static List<String> list_DriverLastDT;
	public static List<Integer> list_DriverID;
	public static List<Double> list_DriverLat;
	public static List<Double> list_DriverLng;
	public static List<String> list_ETADT;
	public static List<String> list_EndAddress;
	public static List<String> list_JobID;
	public static List<String> list_Mode;

	public static List<String> list_SpecialNotice;
	public static List<String> list_StartAddress;
	public static List<String> list_Status;
	public static List<String> list_TaxiService;
	public static List<String> list_VehicleID;

	/**
	 * Null text skips parsing entirely. The lists are still replaced with empty ones, while the
	 * scalar fields and jsonObject keep their earlier values. CurrentCallList is fetched with
	 * optJSONArray, so a missing or non-array value simply yields no items.
	 */
	public void CurrentCallV20(String html){
		list_AddressMemo=new ArrayList();
		list_CallDt=new ArrayList();
		list_CallNo=new ArrayList();
		list_CanDismiss=new ArrayList();
		list_Class=new ArrayList();
		list_Distance=new ArrayList();
		list_DriverID=new ArrayList();
		list_DriverLastDT=new ArrayList();
		list_DriverLat=new ArrayList();
		list_DriverLng=new ArrayList();
		list_ETADT=new ArrayList();
		list_EndAddress=new ArrayList();
		list_JobID=new ArrayList();
		list_Lat=new ArrayList();
		list_Lng=new ArrayList();
		list_Mode=new ArrayList();
		list_PayType=new ArrayList();
		list_SpecialNotice=new ArrayList();
		list_StartAddress=new ArrayList();
		list_Status=new ArrayList();
		list_TaxiService=new ArrayList();
		list_VehicleID=new ArrayList();

		if(html!=null){
			try {
				jsonObject = new JSONObject(html);
				this.setSuccess(jsonObject.getBoolean("IsSuccess"));
				this.setReason(jsonObject.getString("Reason"));
				this.setAuth(jsonObject.getBoolean("IsAuth"));
				JSONArray jsonArray = jsonObject.optJSONArray("CurrentCallList");

				if(jsonArray != null && jsonArray.length()>0) {
					Log.e("CurrentCallV20-", jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);
						this.setAddressMemo(jsonArrayObject.getString("AddressMemo"));
						this.setCallDT(jsonArrayObject.getString("CallDT"));
						this.setCallNo(jsonArrayObject.getString("CallNo"));
						this.setCanDismiss(jsonArrayObject.getBoolean("CanDismiss"));
						// Class is the only optional item key (optString gives "" when it is
						// absent). Every other key is read with a get method, and a missing one
						// ends the loop before that item is added.
						this.setClass_(jsonArrayObject.optString("Class"));
						this.setDistance(jsonArrayObject.getString("Distance"));
						this.setDriverID(jsonArrayObject.getInt("DriverID"));
						this.setDriverLastDT(jsonArrayObject.getString("DriverLastDT"));
						this.setDriverLat(jsonArrayObject.getDouble("DriverLat"));
						this.setDriverLng(jsonArrayObject.getDouble("DriverLng"));
						this.setETADT(jsonArrayObject.getString("ETADT"));
						this.setEndAddress(jsonArrayObject.getString("EndAddress"));
						this.setJobID(jsonArrayObject.getString("JobID"));
						// These coordinates go into list_Lat and list_Lng, the same static lists
						// History_parseList uses for its items.
						this.setLat((jsonArrayObject.getDouble("Lat")));
						this.setLng((jsonArrayObject.getDouble("Lng")));
						this.setMode(jsonArrayObject.getString("Mode"));
						this.setPayType(jsonArrayObject.getString("PayType"));
						this.setSpecialNotice(jsonArrayObject.getString("SpecialNotice"));
						this.setStartAddress(jsonArrayObject.getString("StartAddress"));
						this.setStatus(jsonArrayObject.getString("Status"));
						this.setTaxiService(jsonArrayObject.getString("TaxiService"));
						this.setVehicleID(jsonArrayObject.getString("VehicleID"));

						list_AddressMemo.add(this.getAddressMemo());
						list_CallDt.add(this.getCallDT());
						list_CallNo.add(this.getCallNo());
						list_CanDismiss.add(this.isCanDismiss());
						list_Class.add(this.getClass_());
						list_Distance.add(this.getDistance());
						list_DriverID.add(this.getDriverID());
						list_DriverLastDT.add(this.getDriverLastDT());
						list_DriverLat.add(this.getDriverLat());
						list_DriverLng.add(this.getDriverLng());
						list_ETADT.add(this.getETADT());
						list_EndAddress.add(this.getEndAddress());
						list_JobID.add(this.getJobID());
						list_Lat.add(this.getLat());
						list_Lng.add(this.getLng());
						list_Mode.add(this.getMode());
						list_PayType.add(this.getPayType());
						list_SpecialNotice.add(this.getSpecialNotice());
						list_StartAddress.add(this.getStartAddress());
						list_Status.add(this.getStatus());
						list_TaxiService.add(this.getTaxiService());
						list_VehicleID.add(this.getVehicleID());
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * Stores the reply's ID in the shared ID field, replacing any coupon or address ID held there.
	 */
	public void DeleteLikeDislikeDriverV20(String html){
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			this.setID(jsonObject.getInt("ID"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the status keys and JobID; a failure is only printed.
	 */
	public void DismissCurrentCallV20(String html){
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			this.setJobID(jsonObject.getString("JobID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCarDoor() {
		return CarDoor;
	}

	public void setCarDoor(String carDoor) {
		CarDoor = carDoor;
	}

	/**
	 * Lists filled by DriverInfoV20: comment text, date and score per comment, and enable flag and
	 * name per service, each pair aligned by index.
	 */
	public static List<String> list_Comment;
	public static List<String> list_DateString;
	public static List<Double> list_Rating;
	public static List<Boolean> list_ServiceEnable;
	public static List<String> list_ServiceName;

	/**
	 * Reads the top-level driver and vehicle keys, then CommentList, then ServiceList. A missing
	 * required top-level key stops before either array, so both groups stay empty. ImageData and
	 * CarImageData use optString, so they may be "" without stopping the parse.
	 */
	public void DriverInfoV20(String html){
		list_Comment=new ArrayList();
		list_DateString=new ArrayList();
		list_Rating=new ArrayList();
		list_ServiceEnable=new ArrayList();
		list_ServiceName=new ArrayList();

		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			this.setImageData(jsonObject.optString("ImageData"));
			// The top-level Rating goes to Rating_ so that the comment loop below, which reuses
			// Rating, cannot overwrite it.
			this.setRating_(jsonObject.getDouble("Rating"));

			this.setCallNo(jsonObject.getString("CallNo"));
			this.setCarExhaust(jsonObject.getString("CarExhaust"));
			this.setCarImageData(jsonObject.optString("CarImageData"));
			this.setCarModel(jsonObject.getString("CarModel"));
			this.setCarType(jsonObject.getString("CarType"));
			this.setCarYear(jsonObject.getString("CarYear"));
			this.setVehicleID(jsonObject.getString("VehicleID"));

			this.setRegistrationID(jsonObject.getString("RegistrationID"));
			this.setCarDoor(jsonObject.getString("CarDoor"));
			this.setName(jsonObject.getString("Name"));
			this.setLicenseImageData(jsonObject.getString("LicenseImageData"));

			JSONArray jsonArray = jsonObject.getJSONArray("CommentList");
			Log.e("DriverInfoV20-",jsonArray.toString());
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);
				this.setComment(jsonArrayObject.getString("Comment"));
				this.setDateString(jsonArrayObject.getString("DateString"));
				// Overwrites Rating for each comment, so after the loop Rating holds the last
				// comment's score.
				this.setRating(jsonArrayObject.getDouble("Rating"));
				list_Comment.add(this.getComment());
				list_DateString.add(this.getDateString());
				list_Rating.add(this.getRating());
			}


			// ServiceList is read only after the comment loop finishes. A comment missing any key
			// leaves the service lists empty.
			JSONArray jsonArray2 = jsonObject.getJSONArray("ServiceList");
			for(int i=0;i<jsonArray2.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray2.opt(i);
				this.setServiceEnable(jsonArrayObject.getBoolean("ServiceEnable"));
				this.setServiceName(jsonArrayObject.getString("ServiceName"));
				list_ServiceEnable.add(this.isServiceEnable());
				list_ServiceName.add(this.getServiceName());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reason and ImageData use optString, so only IsSuccess, IsAuth and Rating must be present.
	 * The rating goes to Rating here, not Rating_.
	 */
	public void DriverThumbnailV20(String html){
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.optString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			this.setImageData(jsonObject.optString("ImageData"));
			this.setRating(jsonObject.getDouble("Rating"));

			Log.e("DriverThumbnailV20-",jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isQRCodeScan() {
		return IsQRCodeScan;
	}

	public void setQRCodeScan(boolean QRCodeScan) {
		IsQRCodeScan = QRCodeScan;
	}

	/**
	 * After the status keys, reads ESBValidTimeRange, GUID, PID, UserName and IsQRCodeScan in that
	 * order. IsQRCodeScan is read last, so any earlier missing key leaves it unchanged.
	 */
	public void EntBindingJsonV20(String html){
		try {

			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			this.setESBValidTimeRange(jsonObject.getString("ESBValidTimeRange"));
			this.setGUID(jsonObject.getString("GUID"));
			this.setPID(jsonObject.getString("PID"));
			this.setUserName(jsonObject.getString("UserName"));
			this.setQRCodeScan(jsonObject.getBoolean("IsQRCodeScan"));


		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status keys only.
	 */
	public void EntUnbindingJsonV20(String html){
		try {

			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getExtraField() {
		return ExtraField;
	}

	public void setExtraField(String ExtraField) {
		this.ExtraField = ExtraField;
	}

	public String getExtraFieldPrompt() {
		return ExtraFieldPrompt;
	}

	public void setExtraFieldPrompt(String extraFieldPrompt) {
		ExtraFieldPrompt = extraFieldPrompt;
	}

	public boolean isShowExtraField() {
		return IsShowExtraField;
	}

	public void setShowExtraField(boolean showExtraField) {
		IsShowExtraField = showExtraField;
	}

	public boolean isCauseRequired() {
		return IsCauseRequired;
	}

	public void setCauseRequired(boolean causeRequired) {
		IsCauseRequired = causeRequired;
	}

	public boolean isExtraFieldRequired() {
		return IsExtraFieldRequired;
	}

	public void setExtraFieldRequired(boolean extraFieldRequired) {
		IsExtraFieldRequired = extraFieldRequired;
	}

	public boolean isPickupDTFixed() {
		return IsPickupDTFixed;
	}

	public void setPickupDTFixed(boolean pickupDTFixed) {
		IsPickupDTFixed = pickupDTFixed;
	}

	/**
	 * After the status keys, reads the settings in the order shown: the validity range,
	 * IsGUIDExpired, user and cause fields, extra-field settings, IsQRCodeScan and
	 * IsPickupDTFixed. A missing key leaves every later flag at its earlier value, including the
	 * false defaults on a fresh instance.
	 */
	public void EntInitJsonV20(String html){
		try {

			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));

			this.setESBValidTimeRange(jsonObject.getString("ESBValidTimeRange"));
			this.setGUIDExpired(jsonObject.getBoolean("IsGUIDExpired"));
			this.setUserName(jsonObject.getString("UserName"));
			this.setUserOneTimeCause(jsonObject.getString("UserOneTimeCause"));
			this.setShowExtraField(jsonObject.getBoolean("IsShowExtraField"));
			this.setExtraField(jsonObject.getString("ExtraField"));
			this.setExtraFieldPrompt(jsonObject.getString("ExtraFieldPrompt"));
			this.setExtraFieldRequired(jsonObject.getBoolean("IsExtraFieldRequired"));
			this.setCauseRequired(jsonObject.getBoolean("IsCauseRequired"));

			this.setQRCodeScan(jsonObject.getBoolean("IsQRCodeScan"));
			this.setPickupDTFixed(jsonObject.getBoolean("IsPickupDTFixed"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status keys only; the exchanged coupon itself is not read.
	 */
	public void ExchangeCouponV20(String html){
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads only IsSuccess and Reason; IsAuth is left as it was.
	 */
	public void GoCertificateJsonV20(String html){
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses opt methods, so missing keys never throw. A missing IsSuccess or IsAuth gives false and
	 * a missing Reason gives "", and only text that is not JSON reaches the catch. The job items
	 * themselves are read by History_parseList from the same text.
	 */
	public void HistoryJobListJsonV20(String html){
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.optBoolean("IsSuccess"));
			this.setReason(jsonObject.optString("Reason"));
			this.setAuth(jsonObject.optBoolean("IsAuth"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one call-time label per history item and rebuilds the history lists so that they
	 * stay index-aligned with it. No status keys are read, and a missing HistoryJobList leaves
	 * every list empty.
	 */
	public List<String> History_parseList(String html) {
		List<String> list=new ArrayList<String>();
		list_number=new ArrayList();
		list_status=new ArrayList();
		list_address=new ArrayList();
		list_rat=new ArrayList();
		list_jobID=new ArrayList();
		list_HasTrack=new ArrayList();
		list_Lat=new ArrayList();
		list_Lng=new ArrayList();
		try {

			jsonObject = new JSONObject(html);
			JSONArray jsonArray = jsonObject.getJSONArray("HistoryJobList");

			Log.e("HistoryJobListJsonV20-",jsonArray.toString());
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);

				this.setAddress(jsonArrayObject.getString("Address"));
				this.setAddressMemo(jsonArrayObject.getString("AddressMemo"));
				this.setCallDate(jsonArrayObject.getString("CallDate"));
				this.setCallNo(jsonArrayObject.getString("CallNo"));
				this.setDriverID(jsonArrayObject.getInt("DriverID"));
				this.setHasTrack(jsonArrayObject.getBoolean("HasTrack"));
				this.setJobID(jsonArrayObject.getString("JobID"));
				this.setLat(jsonArrayObject.getDouble("Lat"));
				this.setLng(jsonArrayObject.getDouble("Lng"));
				this.setRatingstring(jsonArrayObject.getString("Rating"));
				this.setStatus(jsonArrayObject.getString("Status"));
				this.setVehicleID(jsonArrayObject.getString("VehicleID"));

				list.add("叫車時間 : "+this.getCallDate());
				// The number label joins CallNo with VehicleID in parentheses.
				list_number.add("車號 : "+this.getCallNo()+"("+this.getVehicleID()+")");
				list_jobID.add(this.getJobID());
				list_HasTrack.add(this.isHasTrack());
				list_Lat.add(this.getLat());
				list_Lng.add(this.getLng());
				// A non-empty AddressMemo is appended to the address label in parentheses; an
				// empty memo gives the address alone.
				if(!"".equals(this.getAddressMemo())){
					list_address.add("地址 : "+this.getAddress()+"（備註 : "+this.getAddressMemo()+"）");
				}else{
					list_address.add("地址 : "+this.getAddress());
				}

				// The rating text is placed between a fixed prefix and a star suffix exactly as
				// received, with no number formatting.
				list_rat.add("您的評分 : "+this.getRatingstring()+"星");
				list_status.add("狀態 : "+this.getStatus());


			}
			// 隱藏「沒有車」的紀錄
			if (History_callTaxi.isGoneToggle) {
				// When History_callTaxi.isGoneToggle is set, rows whose status is "沒有車" are
				// removed from the returned list and all eight static history lists, keeping them
				// aligned. The match is against the full label built at 1857, prefix included, so
				// changing that label format changes what is hidden. i-- rechecks the slot after a
				// removal: statuses [A, 沒有車, 沒有車, B] become [A, B].
				for (int i = 0; i < list_status.size(); i++) {
					if (list_status.get(i).equals("狀態 : 沒有車")) {
						list.remove(i);
						list_status.remove(i);
						list_jobID.remove(i);
						list_HasTrack.remove(i);
						list_address.remove(i);
						list_rat.remove(i);
						list_number.remove(i);
						list_Lat.remove(i);
						list_Lng.remove(i);
						i--;
					}
				}
			}



		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Track-point lists from HistoryLocusV20, one entry per point in reply order.
	 */
	public static List<String> list_HistoryAddress;
	public static List<String> list_HistoryDateString;
	public static List<Double> list_HistoryLat;
	public static List<Double> list_HistoryLng;

	/**
	 * CallNo uses optString, while LocusList and every point's DateString, Lat and Lng are
	 * required. A point missing one of them ends the loop, keeping only the earlier points.
	 */
	public void HistoryLocusV20(String html){
		list_HistoryAddress=new ArrayList();
		list_HistoryDateString=new ArrayList();
		list_HistoryLat=new ArrayList();
		list_HistoryLng=new ArrayList();
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
			this.setCallNo(jsonObject.optString("CallNo"));

			JSONArray jsonArray = jsonObject.getJSONArray("LocusList");
			Log.e("HistoryLocusV20-",jsonObject.toString());
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);

				this.setDateString(jsonArrayObject.getString("DateString"));
				this.setLat(jsonArrayObject.getDouble("Lat"));
				this.setLng(jsonArrayObject.getDouble("Lng"));

				list_HistoryDateString.add(this.getDateString());
				list_HistoryLat.add(this.getLat());
				list_HistoryLng.add(this.getLng());


			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static List<String> list_like_CallNo;
	public static List<String> list_like_Comment;
	public static List<Integer> list_like_ID;
	public static List<String> list_like_ImageData;
	public static List<String> list_like_Name;
	public static List<String> list_like_OPDateString;
	public static List<Double> list_like_Rating;
	public static List<String> list_like_VehicleID;

	/**
	 * Rebuilds the eight liked-driver lists. ImageData is read with optString, while Name,
	 * Comment, Rating and the rest are required on every item.
	 */
	public void LikeDislikeDriverListV20(String html){
		list_like_CallNo=new ArrayList();
		list_like_Comment=new ArrayList();
		list_like_ID=new ArrayList();
		list_like_ImageData=new ArrayList();
		list_like_Name=new ArrayList();
		list_like_OPDateString=new ArrayList();
		list_like_Rating=new ArrayList();
		list_like_VehicleID=new ArrayList();
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));

			JSONArray jsonArray = jsonObject.getJSONArray("LikeDislikeDriverList");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);

				this.setCallNo(jsonArrayObject.getString("CallNo"));
				this.setComment(jsonArrayObject.getString("Comment"));
				this.setID(jsonArrayObject.getInt("ID"));
				this.setImageData(jsonArrayObject.optString("ImageData"));
				this.setName(jsonArrayObject.getString("Name"));
				this.setOPDateString(jsonArrayObject.getString("OPDateString"));
				this.setRating(jsonArrayObject.getDouble("Rating"));
				this.setStatus(jsonArrayObject.getString("Status"));
				this.setVehicleID(jsonArrayObject.getString("VehicleID"));


				list_like_CallNo.add(this.getCallNo());
				list_like_Comment.add(this.getComment());
				list_like_ID.add(this.getID());
				// A JSON null ImageData comes back from optString as the text "null". In that case
				// Var.DefaultImageData is stored instead, so list_like_ImageData still gets one
				// entry per driver. A missing key gives "", which is stored as is.
				if(!this.getImageData().equals("null")){
					list_like_ImageData.add(this.getImageData());
					Log.e("--",this.getImageData());
				}else{
					list_like_ImageData.add(Var.DefaultImageData);
				}
				list_like_Name.add(this.getName());
				list_like_OPDateString.add(this.getOPDateString());
				list_like_Rating.add(this.getRating());
				list_like_VehicleID.add(this.getVehicleID());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static List<String> list_like_Distance;
	public static List<String> list_like_LastDTString;
	public static List<Double> list_like_D;
	public static List<Double> list_like_Lat;
	public static List<Double> list_like_Lng;
	/**
	 * Shares list_like_CallNo, list_like_ID, list_like_ImageData, list_like_Name and
	 * list_like_VehicleID with LikeDislikeDriverListV20 and replaces them. list_like_Comment,
	 * list_like_OPDateString and list_like_Rating are not rebuilt here, so they keep whatever
	 * LikeDislikeDriverListV20 last stored.
	 */
	public void NearbyLikeCarV20(String html){
		list_like_CallNo=new ArrayList();
		list_like_D=new ArrayList();
		list_like_Distance=new ArrayList();
		list_like_ID=new ArrayList();
		list_like_ImageData=new ArrayList();
		list_like_LastDTString=new ArrayList();
		list_like_Name=new ArrayList();
		list_like_Lat=new ArrayList();
		list_like_Lng=new ArrayList();
		list_like_VehicleID=new ArrayList();
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));

			JSONArray jsonArray = jsonObject.getJSONArray("NearbyLikeCarList");
			Log.e("--",jsonArray.toString());
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);

				this.setCallNo(jsonArrayObject.getString("CallNo"));
				this.setD(jsonArrayObject.getDouble("D"));
				this.setDistance(jsonArrayObject.getString("Distance"));
				this.setID(jsonArrayObject.getInt("ID"));
				this.setImageData(jsonArrayObject.optString("ImageData"));
				this.setLastDTString(jsonArrayObject.getString("LastDTString"));
				this.setLat(jsonArrayObject.getDouble("Lat"));
				this.setLng(jsonArrayObject.getDouble("Lng"));
				this.setName(jsonArrayObject.getString("Name"));
				this.setVehicleID(jsonArrayObject.getString("VehicleID"));


				list_like_CallNo.add(this.getCallNo());
				list_like_D.add(this.getD());
				list_like_ID.add(this.getID());
				// Same substitution as the liked-driver list: a JSON null ImageData becomes
				// Var.DefaultImageData, so the image list keeps one entry per car.
				if(!this.getImageData().equals("null")){
					list_like_ImageData.add(this.getImageData());
					Log.e("--",this.getImageData());
				}else{
					list_like_ImageData.add(Var.DefaultImageData);
				}
				list_like_Name.add(this.getName());
				list_like_LastDTString.add(this.getLastDTString());
				list_like_Distance.add(this.getDistance());
				list_like_VehicleID.add(this.getVehicleID());
				list_like_Lat.add(this.getLat());
				list_like_Lng.add(this.getLng());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads IsSuccess and Reason but not IsAuth. The account flags, NewsID and ClassFeeUrl come
	 * next, then the service and token keys. The three MiraTix values are handed to
	 * CTManager.Shared() last, so any missing earlier key means they are not passed on.
	 */
	public void LoginJsonV20(String html){
		try {
			jsonObject = new JSONObject(html);

			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));

			this.setHasCardFirstBinding(jsonObject.getBoolean("HasCardFirstBinding"));
			this.setHasCurrentCall(jsonObject.getBoolean("HasCurrentCall"));
			this.setHasRecommendInput(jsonObject.getBoolean("HasRecommendInput"));
			this.setMustUpdate(jsonObject.getBoolean("MustUpdate"));
			this.setNewsID(jsonObject.getInt("NewsID"));
			this.setClassFeeUrl(jsonObject.getString("ClassFeeUrl"));
			this.setHasPhoneVerify(jsonObject.getBoolean("HasPhoneVerify"));

			jsonObject.getJSONArray("NoneCashPayTypeList");

			this.setPointlessProperty(jsonObject.getString("PointlessProperty"));
			this.setTaxiService(jsonObject.getString("TaxiService"));
			this.setToken(jsonObject.getString("Token"));
			this.setUserName(jsonObject.getString("UserName"));

			CTManager.Shared().setMiraTixEnable(jsonObject.getBoolean("IsMiraTixEnable"));
			CTManager.Shared().setMiraTixDisableDescription(jsonObject.getString("MiraTixDisableDescription"));
			CTManager.Shared().setMiraTixSiteUrl(jsonObject.getString("MiraTixSiteUrl"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static List<String> list_filter_CallNo;
	public static List<Boolean> list_filter_IsLike;
	public static List<Double> list_filter_Lat;
	public static List<Double> list_filter_Lng;
	public static List<String> list_filter_VehicleID;
	public static List<String> list_filter_Class;

	/**
	 * Null text is replaced by "", which fails to parse and leaves the six filter lists empty.
	 * Each item uses opt methods, so a missing key gives "", false or NaN (for Lat and Lng)
	 * instead of stopping the loop.
	 */
	public void NearbyDriverInfoV20(String html){
		list_filter_CallNo=new ArrayList();
		list_filter_IsLike=new ArrayList();
		list_filter_Lat=new ArrayList();
		list_filter_Lng=new ArrayList();
		list_filter_VehicleID=new ArrayList();
		list_filter_Class=new ArrayList();
		if(html==null) html="";
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));

			JSONArray jsonArray = jsonObject.getJSONArray("DriverInfoList");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);

				this.setCallNo(jsonArrayObject.optString("CallNo"));
				this.setLike(jsonArrayObject.optBoolean("IsLike"));
				this.setLat(jsonArrayObject.optDouble("Lat"));
				this.setLng(jsonArrayObject.optDouble("Lng"));
				this.setVehicleID(jsonArrayObject.optString("VehicleID"));
				this.setClass_(jsonArrayObject.optString("Class"));


				list_filter_CallNo.add(this.getCallNo());
				list_filter_IsLike.add(this.isLike());
				list_filter_Lat.add(this.getLat());
				list_filter_Lng.add(this.getLng());
				list_filter_VehicleID.add(this.getVehicleID());
				list_filter_Class.add(this.getClass_());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}catch (ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}

	/**
	 * Besides JSONException, any other exception is caught and ignored without printing.
	 */
	public void RegisterMemberJsonV20(String html){
		try {
			jsonObject = new JSONObject(html);

			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));

		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception ex){
		}
	}

	/**
	 * Trade lists from TapPayTradeListV20, aligned by index, one entry per trade.
	 */
	public static List<Integer> list_TapPay_Amount;
	public static List<Integer> list_TapPay_DiscountAmount;
	public static List<Boolean> list_TapPay_HasDiscount;
	public static List<String> list_TapPay_MerchantName;
	public static List<String> list_TapPay_Result;
	public static List<Integer> list_TapPay_TaxiFare;
	public static List<String> list_TapPay_TradeRecord;
	public static List<String> list_TapPay_TransDateString;
	public static List<String> list_TapPay_PayType;

	/**
	 * The lists are replaced before parsing, so a failure leaves only the trades read before the
	 * failing item. All nine keys are required on each trade.
	 */
	public void TapPayTradeListV20(String html){
		try {
			list_TapPay_Amount=new ArrayList();
			list_TapPay_DiscountAmount=new ArrayList();
			list_TapPay_HasDiscount=new ArrayList();
			list_TapPay_MerchantName=new ArrayList();
			list_TapPay_Result=new ArrayList();
			list_TapPay_TaxiFare=new ArrayList();
			list_TapPay_TradeRecord=new ArrayList();
			list_TapPay_TransDateString=new ArrayList();
			list_TapPay_PayType=new ArrayList();


			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));

			JSONArray jsonArray = jsonObject.getJSONArray("TradeList");

			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);

				this.setAmount(jsonArrayObject.getInt("Amount"));
				this.setDiscountAmount(jsonArrayObject.getInt("DiscountAmount"));
				this.setHasDiscount(jsonArrayObject.getBoolean("HasDiscount"));
				this.setMerchantName(jsonArrayObject.getString("MerchantName"));
				this.setResult(jsonArrayObject.getString("Result"));
				this.setTaxiFare(jsonArrayObject.getInt("TaxiFare"));
				this.setTradeRecord(jsonArrayObject.getString("TradeRecord"));
				this.setTransDateString(jsonArrayObject.getString("TransDateString"));
				this.setPayType(jsonArrayObject.getString("PayType"));

				list_TapPay_Amount.add(this.getAmount());
				list_TapPay_DiscountAmount.add(this.getDiscountAmount());
				list_TapPay_HasDiscount.add(this.isHasDiscount());
				list_TapPay_MerchantName.add(this.getMerchantName());
				list_TapPay_Result.add(this.getResult());
				list_TapPay_TaxiFare.add(this.getTaxiFare());
				list_TapPay_TradeRecord.add(this.getTradeRecord());
				list_TapPay_TransDateString.add(this.getTransDateString());
				list_TapPay_PayType.add(this.getPayType());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status keys only.
	 */
	public void TapPayTradeV20(String html){
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setAuth(jsonObject.getBoolean("IsAuth"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads no status keys; isSuccess and getReason keep whatever an earlier method stored. The
	 * four text keys are all required.
	 */
	public void TaxiFareCalculator(String html){
		try {
			jsonObject = new JSONObject(html);

			this.setDateString(jsonObject.getString("DateString"));
			this.setEndAddress(jsonObject.getString("EndAddress"));
			this.setStartAddress(jsonObject.getString("StartAddress"));
			this.setTimeString(jsonObject.getString("TimeString"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Distance and Duration are read before IsSuccess, so a reply missing either one leaves
	 * IsSuccess and Reason unchanged. getInt also accepts numeric text and drops fractions; for
	 * example, 12.7 is stored as 12.
	 */
	public void TaxiFareCalculatorAdv(String html){
		try {
			jsonObject = new JSONObject(html);
			Log.e("--",jsonObject.toString());

			this.setDistanceInt(jsonObject.getInt("Distance"));
			this.setDuration(jsonObject.getInt("Duration"));
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setRegion(jsonObject.getString("Region"));
			this.setTaxiFare(jsonObject.getInt("TaxiFare"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the payment code and its driver. The reply's DriverID is kept as text in
	 * AndroidPay_DriverID, not in the int DriverID.
	 */
	public void GetPaymentCode(String html) {
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setResult(jsonObject.getString("Result"));
			this.setAmount(jsonObject.getInt("Amount"));
			this.setCode(jsonObject.getString("Code"));
			this.setStatus(jsonObject.getString("Status"));
			this.setDriverName(jsonObject.getString("DriverName"));
			this.setVehicleID(jsonObject.getString("VehicleID"));
			this.setAndroidPay_DriverID(jsonObject.getString("DriverID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads IsSuccess, Reason and Result; a missing Result leaves the earlier Result in place.
	 */
	public void AndroidPayWithPaymentToken(String html) {
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setResult(jsonObject.getString("Result"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads no Reason. The driver ID goes to AndroidPay_DriverID and the name to the shared Name
	 * field.
	 */
	public void GetDriverInfoWithCQRCode(String html) {
		try {
			jsonObject = new JSONObject(html);
			Log.e("--",jsonObject.toString());
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setAndroidPay_DriverID(jsonObject.getString("DriverID"));
			this.setName(jsonObject.getString("Name"));
			this.setVehicleID(jsonObject.getString("VehicleID"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Status keys IsSuccess and Reason only; IsAuth is untouched.
	 */
	protected void AndroidPayWithPrime_QRCode(String html) {
		try {
			jsonObject = new JSONObject(html);
			Log.e("--",jsonObject.toString());
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Card lists from CTCardListV20. list_ID holds card IDs taken from CardList_ID, not from the
	 * shared ID field.
	 */
	public static List<String> list_BinCode;
	public static List<String> list_CardKey;
	public static List<String> list_CardToken;
	public static List<Integer> list_ID;
	public static List<Boolean> list_IsDefault;
	public static List<String> list_Issuer;
	public static List<String> list_LastFour;
	public static List<String> list_Type;

	/**
	 * Reads IsSuccess and Reason, then every card in CTCardList. All eight card keys are required,
	 * and a card missing one ends the loop with only the earlier cards listed.
	 */
	public void CTCardListV20(String html) {
		try {
			list_BinCode=new ArrayList();
			list_CardKey=new ArrayList();
			list_CardToken=new ArrayList();
			list_ID=new ArrayList();
			list_IsDefault=new ArrayList();
			list_Issuer=new ArrayList();
			list_LastFour=new ArrayList();
			list_Type=new ArrayList();

			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));

			JSONArray jsonArray = jsonObject.getJSONArray("CTCardList");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonArrayObject = (JSONObject) jsonArray.opt(i);

				this.setBinCode(jsonArrayObject.getString("BinCode"));
				this.setCardKey(jsonArrayObject.getString("CardKey"));
				this.setCardToken(jsonArrayObject.getString("CardToken"));
				this.setDefault(jsonArrayObject.getBoolean("IsDefault"));
				this.setCardList_ID(jsonArrayObject.getInt("ID"));
				this.setIssuer(jsonArrayObject.getString("Issuer"));
				this.setLastFour(jsonArrayObject.getString("LastFour"));
				this.setType(jsonArrayObject.getString("Type"));

				list_BinCode.add(this.getBinCode());
				list_CardKey.add(this.getCardKey());
				list_CardToken.add(this.getCardToken());
				list_ID.add(this.getCardList_ID());
				list_IsDefault.add(this.isDefault());
				list_Issuer.add(this.getIssuer());
				list_LastFour.add(this.getLastFour());
				list_Type.add(this.getType());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads IsSuccess and Reason, and logs the reply only after both are present.
	 */
	public void BindCreditCardV20(String html) {
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			Log.e("--BindCreditCardV20-",jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same keys and log tag as BindCreditCardV20; the reply is logged only when both keys are
	 * present.
	 */
	public void DirectPayWithCardToken(String html) {
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			Log.e("--BindCreditCardV20-",jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * PaymentUrl is read last, so it is set only when IsSuccess and Reason are both present.
	 */
	public void LinePayWithPrime(String html) {
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setPaymentUrl(jsonObject.getString("PaymentUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills CallNo, VehicleID, the text ESBDriverID, Name and the four pickup fields. PickupLat
	 * and PickupLng are read with getDouble, so non-numeric values stop the parse before
	 * PickupAddress.
	 */
	public void GetESBInfoByQRCodeV20(String html) {
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setCallNo(jsonObject.getString("CallNo"));
			this.setVehicleID(jsonObject.getString("VehicleID"));
			this.setESBDriverID(jsonObject.getString("DriverID"));
			this.setName(jsonObject.getString("Name"));
			this.setPickupDTString(jsonObject.getString("PickupDTString"));
			this.setPickupLat(jsonObject.getDouble("PickupLat"));
			this.setPickupLng(jsonObject.getDouble("PickupLng"));
			this.setPickupAddress(jsonObject.getString("PickupAddress"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isBackToMain() {
		return IsBackToMain;
	}
	public void setBackToMain(boolean backToMain) {
		IsBackToMain = backToMain;
	}

	/**
	 * Reads IsSuccess, Reason and IsBackToMain; the last keeps its earlier value if either earlier
	 * key is missing.
	 */
	public void CTUploadESB(String html) {
		try {
			jsonObject = new JSONObject(html);
			this.setSuccess(jsonObject.getBoolean("IsSuccess"));
			this.setReason(jsonObject.getString("Reason"));
			this.setBackToMain(jsonObject.getBoolean("IsBackToMain"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
