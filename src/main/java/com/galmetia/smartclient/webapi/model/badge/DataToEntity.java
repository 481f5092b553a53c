/*
 * Converts decoded badge web API responses into the badge model types used by the UI layer. A
 * badge list becomes a BadgeListResult, a progress response becomes a BadgeProgressResult, and a
 * detail response becomes a list of UserBadgeProgress. Each converter returns null for a null
 * response; otherwise it builds new model objects and passes the server checksum along where the
 * response has one. Only version 2 badges get an active flag, and that flag is computed against
 * the server's clock rather than the device's.
 */
package com.galmetia.smartclient.webapi.model.badge;

import com.galmetia.common.ui.badge.model.BadgeEntity;
import com.galmetia.common.ui.badge.model.UserBadgeProgress;
import com.galmetia.common.ui.badge.model.ScooterBadgeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import badgeresult.BadgeListResult;
import badgeresult.BadgeProgressResult;

import logging.Logger;

public class DataToEntity {

	/**
	 * Maps every BadgeData to a BadgeEntity, keeping the server's order, and passes Checksum into
	 * the result unchanged.
	 */
	public static BadgeListResult dataBadgeToEntity(int badgeVersion, GetBadgeListResponse data) {
		if(data == null) {
			return null;
		}
		
		Logger.log("BadgeWebApiRepo", "Server time: " + data.ServerTime);
		
		ArrayList<BadgeEntity> badgeEntityList = new ArrayList<>();
    	for(BadgeData badgeData : data.Badges) {
    		BadgeEntity badgeEntity = new BadgeEntity(badgeData.Id);
    		badgeEntity.setName(badgeData.Name);
    		badgeEntity.setDescription(badgeData.Description);
    		badgeEntity.setExclaim(badgeData.Exclaim);
    		badgeEntity.setVersion(badgeData.Version);
    		badgeEntity.setUrl(badgeData.Url);
    		badgeEntity.setBadgeSubject(badgeData.BadgeSubject);
            badgeEntity.setUpdateTime(badgeData.UpdateTime);
    		badgeEntity.setCreateTime(badgeData.CreateTime);
			badgeEntity.setBadgeLevels(BadgeEntity.BadgeLevelConverter.convert(Arrays.asList(badgeData.BadgeLevels)));
			badgeEntity.setStartTime(badgeData.StartTime);
			badgeEntity.setEndTime(badgeData.EndTime);
			badgeEntity.setDiscardType(badgeData.DiscardType);
			// The active flag is set only for Version 2; other badges keep whatever default
			// BadgeEntity gives them.
			if(badgeData.Version == 2) {
				// Uses the response's ServerTime, so the device clock plays no part in whether a
				// badge counts as active.
				badgeEntity.setActive(isBadgeActive(badgeData.Id, data.ServerTime, badgeData.StartTime, badgeData.EndTime));
			}
    		badgeEntityList.add(badgeEntity);
    	}
    	return new BadgeListResult(badgeEntityList, data.Checksum);
	}
	 
     /**
      * Builds the scooter list first, then one UserBadgeProgress per UserBadge. Each entry is
      * stamped with requestBadgeVersion, not with any version taken from the response.
      */
     public static BadgeProgressResult dataUserBadgeProgressToEntity(int requestBadgeVersion, GetUserBadgeProgressResponse data) {
         if(data == null) {
             return null;
         }

         List<ScooterBadgeInfo> scooterBadgeInfoList = new ArrayList<>();
         // getBadgeScooterList yields an empty array when the response had no scooter list, so in
         // that case this loop adds nothing.
         for(BadgeScooterData badgeScooterData : data.getBadgeScooterList()) {
        	 scooterBadgeInfoList.add(new ScooterBadgeInfo(badgeScooterData.ScooterHashId, badgeScooterData.ScooterGuid, badgeScooterData.Plate, badgeScooterData.MaskedVin, badgeScooterData.Own));
         }

         List<UserBadgeProgress> userBadgeProgressList = new ArrayList<>();
         for (UserBadge userBadge : data.UserBadges) {
             UserBadgeProgress userBadgeProgress = new UserBadgeProgress(requestBadgeVersion, userBadge.BadgeId, userBadge.ScooterHashId);
             userBadgeProgress.setCurrentLevel(userBadge.CurrentLevel);
             userBadgeProgress.setUpdateTime(userBadge.UpdateTime);
             userBadgeProgressList.add(userBadgeProgress);
         }
         return new BadgeProgressResult(scooterBadgeInfoList, userBadgeProgressList, data.Checksum);
     }
     
     private static boolean isBadgeActive(String badgeID, long serverTime, long startTime, long endTime) {
    	 // Both bounds are inclusive: with startTime 100 and endTime 200, a serverTime of 100 or
    	 // 200 is active, while 99 or 201 is not.
    	 boolean active = serverTime >= startTime && serverTime <= endTime;
    	 Logger.log("BadgeWebApiRepo", "Version 2.0 badge id " + badgeID + " startTime: " + startTime + " endTime: " + endTime + ", isBadgeActive: " + active);
    	 return active;
     }
     
     /**
      * Detail entries are always built as version 2 and carry only the measured value, not a level
      * or an update time.
      */
     public static List<UserBadgeProgress> dataUserBadgeProgressToEntity(GetUserBadgeDetailResponse data) {
    	 if(data == null) {
    		 return null;
    	 }
    	 List<UserBadgeProgress> userBadgeProgresseList = new ArrayList<>();
    	 for(UserBadgeDetail userBadgeDetail : data.UserBadgeDetails) {
			 UserBadgeProgress userBadgeProgress = new UserBadgeProgress(2, userBadgeDetail.BadgeId, userBadgeDetail.ScooterHashId);
			 userBadgeProgress.setMeasureValue(userBadgeDetail.MeasureValue);
			 userBadgeProgresseList.add(userBadgeProgress);
    	 }
    	 return userBadgeProgresseList;
     }
}
