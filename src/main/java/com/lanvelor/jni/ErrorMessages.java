/*
 * Turns integer result codes into user-facing text and also holds shared constants: the code
 * table, parameter key strings, several small sets of numbered values, and host and address
 * settings. getErrorMessage switches on a code, loads one or two localized strings through the
 * caller's Context, joins them with a comma, and always appends the code in parentheses, so codes
 * that share text can still be told apart. All members are static. The nested classes only hold
 * constants and have no behaviour. The mutable statics codeMessageCache and currentHost are shared
 * by every caller in the process.
 */
package com.lanvelor.jni;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import lib.common.base.res.R;

// 错误信息映射类
public class ErrorMessages {
  
    // 错误码定义
    public static class ErrorCodes {
        /**
         * Codes are matched by value in getErrorMessage. unsetCode, successCode and reservedCode50
         * have no case there, so they get the unknown-error text; for example, 0 yields the
         * unknown-error message followed by (0).
         */
        public static final int unsetCode = -1;
        public static final int successCode = 0;
        public static final int blankCode = 10;
        public static final int reservedCode50 = 50;
        public static final int noNetworkCommunication = 101;
        public static final int abnormalNetworkCommunication = 102;
        /**
         * Produces the same strings as abnormalNetworkCommunication, so only the appended number
         * tells 102 from 103 in the result.
         */
        public static final int abnormalNetworkCommunicationRetry = 103;
        public static final int interruptNetworkCommunication = 104;
        /**
         * Maps to the same two strings as invalidOperation and initializationFailed, so 105, 301
         * and 401 differ only in the trailing code.
         */
        public static final int initializationFailedAlt = 105;
        public static final int unrecognizedDeviceMac = 106;
        public static final int unrecognizedDeviceWifiMac = 107;
        public static final int streamingServiceInitializeFailed = 111;
        /**
         * Same text as streamingServiceInitializeFailed; the result differs only by (112) versus
         * (111).
         */
        public static final int streamingServiceInitializeFailedAlt = 112;
        public static final int deviceDisabled = 201;
        public static final int accountBindOtherDevice = 202;
        public static final int deviceExpired = 203;
        public static final int accountDisabled = 204;
        public static final int accountExpired = 205;
        public static final int pwdIncorrect = 206;
        public static final int autoLoginFail = 207;
        public static final int deviceAccountUnbind = 208;
        public static final int deviceAccountNoMatch = 209;
        public static final int testAccountLimit = 210;
        public static final int deviceInformationUpdateFailed = 211;
        /**
         * Same single string as accountBindOtherDevice, with no follow-up sentence appended.
         */
        public static final int accountBindOtherDeviceAlt = 212;
        public static final int deviceRegisterFailed = 213;
        public static final int accountInformationUpdateFailed = 215;
        public static final int accountNotExist = 216;
        public static final int areaLimit = 217;
        public static final int requestDenied = 221;
        public static final int requestError = 222;
        public static final int requestFailed = 223;
        public static final int versionLowToUpgrade = 224;
        public static final int reopenAppToLogin = 231;
        public static final int loginRepeat = 232;
        public static final int serviceClose = 240;
        public static final int invalidOperation = 301;
        public static final int illegalInstruction = 302;
        public static final int deviceNoProgramPackage = 303;
        public static final int initializationFailed = 401;
        public static final int deviceInformationNotRecognized = 402;
        /**
         * Shares the default branch, so any code without its own case, such as 999, yields the
         * same text as 410 apart from the number.
         */
        public static final int unknownError = 410;
    }
    
    // 参数键定义
    public static class ParamKeys {
        /**
         * Values are the literal key strings. Renaming a constant changes nothing at runtime, but
         * changing a value changes the key that every consumer sees.
         */
        public static final String messageType = "mtype";
        public static final String categoryId = "cateid";
        public static final String pageIndex = "pageidx";
        public static final String pageSize = "pagesize";
        public static final String searchKeyword = "skeyword";
        public static final String dramaId = "dramaid";
        public static final String stars = "stars";
        public static final String regionId = "regionid";
        public static final String releaseDateId = "rdateid";
        public static final String date = "date";
        public static final String time = "time";
        public static final String retCode = "ret_code";
    }

    /**
     * Values start at 1, so 0 is not a member of this set.
     */
    public static class ToggleFlags {
        public static final int flagOne = 1;
        public static final int flagTwo = 2;
    }

    /**
     * Consecutive values 0 through 7. They overlap numerically with OptionCodes and StateCodes, so
     * an int alone doesn't show which set it came from.
     */
    public static class SortModes {
        public static final int sortZero = 0; 
        public static final int sortOne = 1; 
        public static final int sortTwo = 2;
        public static final int sortThree = 3; 
        public static final int sortFour = 4; 
        public static final int sortFive = 5;
        public static final int sortSix = 6;
        public static final int sortSeven = 7; 
    }


    /**
     * Runs 0 through 8, one value longer than SortModes.
     */
    public static class OptionCodes {
        public static final int optionZero = 0;
        public static final int optionOne = 1;
        public static final int optionTwo = 2;
        public static final int optionThree = 3;
        public static final int optionFour = 4; 
        public static final int optionFive = 5;
        public static final int optionSix = 6;
        public static final int optionSeven = 7;
        public static final int optionEight = 8;
    }

    /**
     * Starts at 1 like ToggleFlags, with three values.
     */
    public static class LevelFlags {
        public static final int levelOne = 1;
        public static final int levelTwo = 2;
        public static final int levelThree = 3;
    }

    /**
     * Runs 0 through 5 in steps of one.
     */
    public static class StateCodes {
        public static final int stateZero = 0;
        public static final int stateOne = 1;
        public static final int stateTwo = 2;
        public static final int stateThree = 3;
        public static final int stateFour = 4;
        public static final int stateFive = 5;
    }

    /**
     * Public, static and mutable, so one instance is shared process-wide. getErrorMessage builds
     * its text fresh on each call and does not consult it.
     */
    public static Map<Integer, String> codeMessageCache = new HashMap<>();

    // 获取错误消息
    public static String getErrorMessage(Context context,int code) {
        // Starts as null, but every branch, including the default, assigns it, so the returned
        // string never contains the text null.
        String errorMessage = null;
        // The result takes one of three shapes: an empty string, a single resource string, or a
        // resource string plus a comma and one of three follow-up strings (repair_and_try_again,
        // reopen_app_later or contact_agent). Each call reads the resources again from the
        // Context, so the text follows the current locale.
        switch (code) {
            
            // This is the only branch that never touches context, so code 10 returns just (10)
            // even with a null Context. Every other branch dereferences context and throws
            // NullPointerException if it is null.
            case ErrorCodes.blankCode:
                errorMessage = "";
                break;
            case ErrorCodes.noNetworkCommunication:
                // The comma is a literal ASCII separator added here, not part of either resource,
                // so it appears unchanged in every language.
                errorMessage = context.getResources().getString(R.string.no_network_communication) + "," +
                        context.getResources().getString(R.string.repair_and_try_again);
                break;
            case ErrorCodes.abnormalNetworkCommunication:
                errorMessage = context.getResources().getString(R.string.abnormal_network_communication) + "," +
                        context.getResources().getString(R.string.repair_and_try_again);
                break;
            case ErrorCodes.abnormalNetworkCommunicationRetry:
                errorMessage = context.getResources().getString(R.string.abnormal_network_communication) + "," +
                        context.getResources().getString(R.string.repair_and_try_again);
                break;
            case ErrorCodes.interruptNetworkCommunication:
                errorMessage = context.getResources().getString(R.string.interrupt_network_communication) + "," +
                        context.getResources().getString(R.string.repair_and_try_again);
                break;
            case ErrorCodes.initializationFailedAlt:
                errorMessage = context.getResources().getString(R.string.initialization_failed) + "," +
                        context.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCodes.unrecognizedDeviceMac:
                errorMessage = context.getResources().getString(R.string.unrecognized_device_mac) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.unrecognizedDeviceWifiMac:
                errorMessage = context.getResources().getString(R.string.unrecognized_device_wifimac) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.streamingServiceInitializeFailed:
                errorMessage = context.getResources().getString(R.string.streaming_service_initialize_failed) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.streamingServiceInitializeFailedAlt:
                errorMessage = context.getResources().getString(R.string.streaming_service_initialize_failed) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.deviceDisabled:
                errorMessage = context.getResources().getString(R.string.device_disabled) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.accountBindOtherDevice:
                // Unlike most device errors, this has no follow-up sentence; the result is just
                // the resource text and the code.
                errorMessage = context.getResources().getString(R.string.account_bind_other_device);
                break;
            case ErrorCodes.deviceExpired:
                errorMessage = context.getResources().getString(R.string.device_expired) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.accountDisabled:
                errorMessage = context.getResources().getString(R.string.account_disabled) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.accountExpired:
                errorMessage = context.getResources().getString(R.string.account_expired);
                break;
            case ErrorCodes.pwdIncorrect:
                errorMessage = context.getResources().getString(R.string.pwd_incorrect);
                break;
            case ErrorCodes.autoLoginFail:
                errorMessage = context.getResources().getString(R.string.auto_login_fail);
                break;
            case ErrorCodes.deviceAccountUnbind:
                errorMessage = context.getResources().getString(R.string.device_account_unbind);
                break;
            case ErrorCodes.deviceAccountNoMatch:
                errorMessage = context.getResources().getString(R.string.device_account_no_match);
                break;
            case ErrorCodes.testAccountLimit:
                errorMessage = context.getResources().getString(R.string.test_account_limit);
                break;
            case ErrorCodes.deviceInformationUpdateFailed:
                errorMessage = context.getResources().getString(R.string.device_information_update_failed) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.accountBindOtherDeviceAlt:
                errorMessage = context.getResources().getString(R.string.account_bind_other_device);
                break;
            case ErrorCodes.deviceRegisterFailed:
                errorMessage = context.getResources().getString(R.string.device_register_failed) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.accountInformationUpdateFailed:
                errorMessage = context.getResources().getString(R.string.account_information_update_failed) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.accountNotExist:
                errorMessage = context.getResources().getString(R.string.account_not_exist);
                break;
            case ErrorCodes.areaLimit:
                errorMessage = context.getResources().getString(R.string.area_limit) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.requestDenied:
                errorMessage = context.getResources().getString(R.string.request_denied) + "," +
                        context.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCodes.requestError:
                errorMessage = context.getResources().getString(R.string.request_error) + "," +
                        context.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCodes.requestFailed:
                errorMessage = context.getResources().getString(R.string.request_failed) + "," +
                        context.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCodes.versionLowToUpgrade:
                errorMessage = context.getResources().getString(R.string.version_low_to_upgrade);
                break;
            case ErrorCodes.reopenAppToLogin:
                errorMessage = context.getResources().getString(R.string.reopen_app_to_login);
                break;
            case ErrorCodes.loginRepeat:
                errorMessage = context.getResources().getString(R.string.login_repeat);
                break;
            case ErrorCodes.serviceClose:
                errorMessage = context.getResources().getString(R.string.service_close);
                break;
            case ErrorCodes.invalidOperation:
                // Uses the initialization_failed string rather than a string of its own, giving
                // the same text as 105 and 401.
                errorMessage = context.getResources().getString(R.string.initialization_failed) + "," +
                        context.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCodes.illegalInstruction:
                errorMessage = context.getResources().getString(R.string.illegal_instruction) + "," +
                        context.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCodes.deviceNoProgramPackage:
                errorMessage = context.getResources().getString(R.string.device_no_program_package) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.initializationFailed:
                errorMessage = context.getResources().getString(R.string.initialization_failed) + "," +
                        context.getResources().getString(R.string.reopen_app_later);
                break;
            case ErrorCodes.deviceInformationNotRecognized:
                errorMessage = context.getResources().getString(R.string.device_information_not_recognized) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
            case ErrorCodes.unknownError:
            // Negative numbers, zero and every unlisted code land here along with 410.
            default:
                errorMessage = context.getResources().getString(R.string.unknown_error) + "," +
                        context.getResources().getString(R.string.contact_agent);
                break;
        }
        // Worked example: for 201, with device_disabled and contact_agent rendered as A and B, the
        // result is A,B(201). No space is inserted before the parenthesis.
        return errorMessage + "(" + code + ")";
    }
 
    // 域名列表
    public static final String[] hostNames = { "host-a.example", "host-b.example" };
    // IP地址列表
    public static final String[] ipAddresses = { System.getProperty("iplay.ip", "203.0.113.1"), System.getProperty("iplay.ip", "203.0.113.2") };
    // 当前主机
    public static String currentHost = hostNames[0];
    /**
     * A compile-time constant String, so classes referencing it inline the literal and must be
     * rebuilt if it changes. It is text, so numeric use needs parsing.
     */
    public static final String productId = "15621";
    /**
     * As a static final int literal, its value is inlined into the code that reads it, so changing
     * it needs those classes recompiled.
     */
    public static final int retryLimit = 100;
    /**
     * Ends in a colon and a space so detail can be concatenated directly. getErrorMessage builds
     * its own unknown-error text from resources and does not use this prefix.
     */
    public static final String unknownErrorPrefix = "UNKNOWN ERROR: ";

}
