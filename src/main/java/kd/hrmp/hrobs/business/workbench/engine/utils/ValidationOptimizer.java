/*
 * Builds one error string for a workbench by checking the root schema's own props and then every
 * card listed in the workbench's validate entries. validateRequired first confirms that the root
 * has child cards. It then builds a ValidationContext that indexes every nested card by id and
 * records carousels with too many items. Each validate entry is run through the fixed VALIDATORS
 * chain in validateComponent. The validators share that context and an AtomicReference holding the
 * card title, which RequiredFieldValidator may replace with a localized title that then prefixes
 * the card's messages. Composite containers are checked themselves, and then each child is checked
 * with a container and tab prefix.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.inte.api.EnabledLang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.SchemaBO;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.bo.ValidateBO;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetValidatorBo;
import kd.hrmp.hrobs.business.workbench.engine.carddataset.business.validate.CardDataSetValidator;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static or nested classes, and the outer class holds no instance state.
 */
public class ValidationOptimizer {

	private static final Log LOG = LogFactory.getLog(ValidationOptimizer.class);

	private static final Pattern URL_PATTERN = Pattern.compile("^https?://.*");

	/**
	 * Registration order fixes the order in which validators run, and so the order of their
	 * messages inside one card's error text: required fields, data set, carousel limit, then jump
	 * URLs.
	 */
	@SuppressWarnings("rawtypes")
	private static final List<Validator> VALIDATORS = new ArrayList<>();

	static {
		VALIDATORS.add(new RequiredFieldValidator());
		VALIDATORS.add(new DataSetValidator());
		VALIDATORS.add(new CarouselLimitValidator());
		VALIDATORS.add(new JumpSettingUrlValidator());
	}

	/**
	 * Returns null when the root has no child cards, and otherwise a string that is empty when
	 * nothing failed. Errors are appended in order: global fields first, then each validate entry
	 * in list order.
	 */
	public static String validateRequired(WorkbenchBO workbenchBO) {
		if (!hasValidComponents(workbenchBO)) {
			return null;
		}

		ValidationContext context = createValidationContext(workbenchBO);
		StringBuilder errorBuilder = new StringBuilder();

		// Index 0 is the page root, and hasValidComponents has already shown the array is
		// non-empty.
		SchemaBO schemaBO = workbenchBO.getSchema().getComponentsTree()[0];
		String pageComponentName = schemaBO.getComponentName();

		// The page-level entry is the first validate entry whose component name equals the root's;
		// its errors carry no title prefix.
		Optional<ValidateBO> validateBOGlobalOption = workbenchBO.getValidate().stream()
				.filter(validateBO -> validateBO.getComponentName().equals(pageComponentName))
				.findFirst();

		if(validateBOGlobalOption.isPresent()){

			ValidateBO validateBOGlobal = validateBOGlobalOption.get();
			ValidationResult validationResultGlobal = validateGlobalFields(schemaBO,validateBOGlobal);

			if (validationResultGlobal.hasErrors()) {
				errorBuilder.append(validationResultGlobal.getErrorMessage());
			}
		}

		context.getValidateList().forEach(validateBO -> {

			String componentName = validateBO.getComponentName();

			if ("CompositeContainer".equals(componentName)) {
				// 先校验容器本身
				CardBO containerCardBO = context.getCardMap().get(validateBO.getComponentId());
				// The container's own errors are appended before its children's, using the
				// container's own title prefix from validateComponent.
				if (containerCardBO != null) {
					String componentError = validateComponent(validateBO, containerCardBO, context);
					if (StringUtils.isNotEmpty(componentError)) {
						errorBuilder.append(componentError);
					}
				}
				
				// Resolved even when the container card is missing, in which case the entry's
				// cardTitle is used as is.
				String containerTitle = resolveCardTitle(containerCardBO, validateBO.getCardTitle(), context.getEnabledLangs());

				List<ValidateBO> childValidateList = validateBO.getChildren();
				if (CollectionUtils.isNotEmpty(childValidateList)) {
					for (ValidateBO childValidateBO : childValidateList) {
						CardBO childCardBO = context.getCardMap().get(childValidateBO.getComponentId());

						// Children whose id is not in the card index are skipped without an error.
						if (childCardBO == null) {
							continue;
						}

						String childError = validateComponent(childValidateBO, childCardBO, context);
						if (StringUtils.isNotEmpty(childError)) {
							String tabTitle = childValidateBO.getTabTitle();
							// With container title A, tab title B and child error "C：msg", the
							// appended text is "A>B>C：msg"; empty titles drop their segment and
							// its separator.
							if (StringUtils.isNotEmpty(containerTitle)) {
								errorBuilder.append(containerTitle).append(">");
							}
							if (StringUtils.isNotEmpty(tabTitle)) {
								errorBuilder.append(tabTitle).append(">");
							}
							errorBuilder.append(childError);
						}
					}
				}
			} else {
				CardBO cardBO = context.getCardMap().get(validateBO.getComponentId());
				if (cardBO == null) {
					// Inside the forEach lambda this return skips only the current entry.
					return;
				}

				String componentError = validateComponent(validateBO, cardBO, context);
				if (StringUtils.isNotEmpty(componentError)) {
					errorBuilder.append(componentError);
				}
			}
		});

		return errorBuilder.toString();
	}

	/**
	 * Reads props.cardTitle as a JSON object of language code to text and resolves it by language
	 * priority. A missing card, missing props, empty title or any parse failure yields the
	 * fallback, and a failure is only logged.
	 */
	private static String resolveCardTitle(CardBO cardBO, String fallback, List<EnabledLang> enabledLangs) {
		if (cardBO == null) {
			return fallback;
		}
		try {
			JSONObject props = cardBO.getProps();
			if (props == null) {
				return fallback;
			}
			String cardTitleStr = props.getString("cardTitle");
			if (StringUtils.isNotEmpty(cardTitleStr)) {
				Map<String, String> cardTitleMap = JSONObject.parseObject(cardTitleStr, new TypeReference<Map<String, String>>() {});
				return resolveCardTitleByLangPriority(cardTitleMap, fallback, enabledLangs);
			}
		} catch (Exception e) {
			LOG.warn("resolveCardTitle failed, use fallback: " + fallback, e);
		}
		return fallback;
	}

	/**
	 * Lookup order: the current request language, then the enabled languages starting just after
	 * the current one and wrapping round, skipping the current one, then the fallback. Example:
	 * enabled [zh_CN, en_US, zh_TW] and current en_US with no text tries zh_TW, then zh_CN.
	 */
	static String resolveCardTitleByLangPriority(Map<String, String> cardTitleMap, String fallback, List<EnabledLang> enabledLangs) {
		if (cardTitleMap == null || cardTitleMap.isEmpty()) {
			return fallback;
		}
		String curLang = null;
		try {
			// If reading the language throws, curLang stays null, and the enabled-language walk
			// below starts at index 0.
			curLang = RequestContext.get().getLang().toString();
			if (StringUtils.isNotEmpty(curLang)) {
				String curValue = cardTitleMap.get(curLang);
				if (StringUtils.isNotEmpty(curValue)) {
					return curValue;
				}
			}
		} catch (Exception e) {
			LOG.warn("resolveCardTitleByLangPriority: get current lang failed", e);
		}
		if (CollectionUtils.isNotEmpty(enabledLangs)) {
			// 使用启用语言列表的循环顺序：找到当前语言位置，从其后一位开始循环遍历
			int startIndex = 0;
			// If the current language is not in the enabled list, startIndex stays 0 and the list
			// is walked in its own order.
			if (StringUtils.isNotEmpty(curLang)) {
				for (int i = 0; i < enabledLangs.size(); i++) {
					if (enabledLangs.get(i).getNumber().equals(curLang)) {
						startIndex = i + 1;
						break;
					}
				}
			}
			for (int i = 0; i < enabledLangs.size(); i++) {
				// When the current language is last, startIndex equals size, and the modulo brings
				// idx back to 0, 1, and so on.
				int idx = (startIndex + i) % enabledLangs.size();
				EnabledLang lang = enabledLangs.get(idx);
				if (!lang.getNumber().equals(curLang)) {
					String value = cardTitleMap.get(lang.getNumber());
					if (StringUtils.isNotEmpty(value)) {
						return value;
					}
				}
			}
		}
		return fallback;
	}

	private static ValidationContext createValidationContext(WorkbenchBO workbenchBO) {
		// Relies on hasValidComponents having confirmed that the tree and its first root exist.
		List<CardBO> childrenList = workbenchBO.getSchema().getComponentsTree()[0].getChildren();

		Map<String, CardBO> cardMap = new HashMap<>();
		Map<String, CardBO> carouselOverLimitMap = new HashMap<>();
		collectCards(childrenList, cardMap, carouselOverLimitMap);

		return new ValidationContext(workbenchBO, cardMap, carouselOverLimitMap);
	}

	/**
	 * Depth-first walk that indexes every card by id; a later card with the same id overwrites an
	 * earlier one. A BizCarousel is flagged only when infoSettingGroup is a JSONArray with more
	 * than 10 items: 10 passes and 11 is flagged, and other value types are ignored.
	 */
	private static void collectCards(List<CardBO> cardList, Map<String, CardBO> cardMap,
			Map<String, CardBO> carouselOverLimitMap) {
		if (CollectionUtils.isEmpty(cardList)) {
			return;
		}

		for (CardBO card : cardList) {
			cardMap.put(card.getId(), card);

			if ("BizCarousel".equals(card.getComponentName())) {
				JSONObject props = card.getProps();
				if (props != null) {
					Object infoSettingGroupObj = props.get("infoSettingGroup");
					if (infoSettingGroupObj instanceof JSONArray) {
						JSONArray infoSettingGroup = (JSONArray) infoSettingGroupObj;
						if (infoSettingGroup.size() > 10) {
							carouselOverLimitMap.put(card.getId(), card);
						}
					}
				}
			}

			// Recursing lets container children be found by id when their validate entries are
			// processed.
			List<CardBO> children = card.getChildren();
			if (CollectionUtils.isNotEmpty(children)) {
				collectCards(children, cardMap, carouselOverLimitMap);
			}
		}
	}

	/**
	 * Runs every validator even after one fails and concatenates their messages with no separator.
	 * A validator that throws is logged and its exception message becomes an error, unless that
	 * message is empty. Returns null when nothing failed. The title is read only after all
	 * validators have run, so a title set by RequiredFieldValidator applies to the whole card.
	 */
	private static String validateComponent(ValidateBO validateBO, CardBO cardBO, ValidationContext context) {
		AtomicReference<String> cardTitleRef = new AtomicReference<>(validateBO.getCardTitle());
		List<String> componentErrors = new ArrayList<>();

		for (Validator validator : VALIDATORS) {
			try {
				ValidationResult result = validator.validate(validateBO, cardBO, context, cardTitleRef);
				if (result != null && result.hasErrors()) {
					componentErrors.add(result.getErrorMessage());
					LOG.debug("validateComponent hit: componentId={}, validator={}, error={}",
							validateBO.getComponentId(), validator.getClass().getSimpleName(), result.getErrorMessage());
				}
			} catch (Exception e) {
				LOG.error("VALIDATORS error: " + validator.getClass().getSimpleName(), e);
				if (StringUtils.isNotEmpty(e.getMessage())) {
					componentErrors.add(e.getMessage());
				}
			}
		}

		if (!componentErrors.isEmpty()) {
			// The result is the title, a full-width colon, and the messages joined in validator
			// order; with title T and messages m1 and m2 it gives "T：m1m2".
			return cardTitleRef.get() + "：" + String.join("", componentErrors);
		}

		return null;
	}
	
	/**
	 * True only when the tree is non-empty and its first root has at least one child card.
	 */
	private static boolean hasValidComponents(WorkbenchBO workbenchBO) {
		SchemaBO[] componentsTree = workbenchBO.getSchema().getComponentsTree();
		if (componentsTree == null || componentsTree.length == 0) {
			return false;
		}
		return !CollectionUtils.isEmpty(componentsTree[0].getChildren());
	}

	/**
	 * Returning null or a result without a message counts as passing. An implementation may set
	 * cardTitleRef to change the prefix that validateComponent puts on this card's messages.
	 */
	public interface Validator {
		ValidationResult validate(ValidateBO validateBO, CardBO cardBO, ValidationContext context, AtomicReference<String> cardTitleRef);
	}

	public static class ValidationResult {
		/**
		 * One shared success instance with a null message; because hasErrors tests for a non-empty
		 * message, error("") also counts as passing.
		 */
		private static final ValidationResult SUCCESS = new ValidationResult(null);
		private final String errorMessage;

		private ValidationResult(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public static ValidationResult success() {
			return SUCCESS;
		}

		public static ValidationResult error(String errorMessage) {
			return new ValidationResult(errorMessage);
		}

		public boolean hasErrors() {
			return StringUtils.isNotEmpty(errorMessage);
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	/**
	 * Created once per validateRequired call and shared by all validators. It holds the card
	 * index, the over-limit carousel index, and the enabled languages, which are loaded on demand.
	 */
	public static class ValidationContext {
		private final WorkbenchBO workbenchBO;
		private final Map<String, CardBO> cardMap;
		private final Map<String, CardBO> carouselOverLimitMap;
		private List<EnabledLang> enabledLangs;

		public ValidationContext(WorkbenchBO workbenchBO, Map<String, CardBO> cardMap,
				Map<String, CardBO> carouselOverLimitMap) {
			this.workbenchBO = workbenchBO;
			this.cardMap = cardMap;
			this.carouselOverLimitMap = carouselOverLimitMap;
		}

		public WorkbenchBO getWorkbenchBO() {
			return workbenchBO;
		}

		public List<ValidateBO> getValidateList() {
			return workbenchBO.getValidate();
		}

		public Map<String, CardBO> getCardMap() {
			return cardMap;
		}

		public Map<String, CardBO> getCarouselOverLimitMap() {
			return carouselOverLimitMap;
		}

		public List<EnabledLang> getEnabledLangs() {
			// Loaded on first use; if loading throws, an empty list is cached, so later calls do
			// not retry and title resolution falls back to the current language alone.
			if (enabledLangs == null) {
				try {
					enabledLangs = InteServiceHelper.getMultiLangEnabledLang();
				} catch (Exception e) {
					LOG.warn("getEnabledLangs failed", e);
					enabledLangs = new ArrayList<>();
				}
			}
			return enabledLangs;
		}
	}

	/**
	 * Checks the root schema props for each required id. "a" reads props.a. "a.b" reads b from a
	 * JSONObject a. "a.i.b" reads b from element i of a JSONArray a, and segments after the third
	 * are ignored. A missing or differently typed intermediate value leaves value null, which
	 * counts as empty.
	 */
	public static ValidationResult validateGlobalFields(SchemaBO schemaBO,ValidateBO validateBO){

		List<String> errorMsgList = new ArrayList<>(10);

		LinkedHashMap<String, Object> props = schemaBO.getProps();

		validateBO.getRequired().forEach(required -> {
			String targetKey = required.getId();
			// 支持以 . 分段的键，如 xx、xx.yy、xx.0.yy
			String[] split = targetKey.split("\\.");
			Object value = null;
			if (split.length == 1) {
				value = props.get(targetKey);
			} else if (split.length == 2) {
				String key = split[0];
				Object obj = props.get(key);
				if (obj instanceof JSONObject) {
					value = ((JSONObject) obj).get(split[1]);
				}
			} else if (split.length >= 3) {
				String key = split[0];
				Object obj = props.get(key);

				if (obj instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) obj;
					// Example: "items.2.name" on a three-element array reads items[2].name. An
					// index outside the array leaves the value null, which reports the field as
					// required.
					int idx = ObjectUtils.getIntValOfObject(split[1]);
					JSONObject jsonObject = (idx >= 0 && idx < jsonArray.size()) ? (JSONObject) jsonArray.get(idx) : null;
					value = jsonObject == null ? null : jsonObject.get(split[2]);
				}
			}
			// A JSONObject value counts as empty when every one of its values is empty by
			// JsonFieldChecker, such as a language map of blanks; an empty JSONObject also counts
			// as empty, since allMatch on no values is true.
			boolean isEmpty = value instanceof JSONObject
					? ((JSONObject) value).values().stream().allMatch(JsonFieldChecker::isEmptyValue)
					: ObjectUtils.isEmpty(value);

			if (isEmpty) {
				errorMsgList.add((String) required.getLabel());
			}
		});

		if (!errorMsgList.isEmpty()) {
			String mustInputTips = ResManager.loadKDString("必填。", "ValidationOptimizer_0", "hrmp-hrobs-business",
					new Object[0]);
			// Labels are joined with a full-width comma, and the required-field suffix is appended
			// once at the end.
			return ValidationResult.error(String.join("，", errorMsgList) + mustInputTips);
		}
		return ValidationResult.success();
	}

	/**
	 * Checks required ids against the card props: dotted keys go through
	 * JsonFieldChecker.checkNestedKey starting at segment 0, and plain keys through
	 * checkObjectForKey. It also updates the shared title.
	 */
	public static class RequiredFieldValidator implements Validator {

		@Override
		public ValidationResult validate(ValidateBO validateBO, CardBO cardBO, ValidationContext context,
				AtomicReference<String> cardTitleRef) {
			List<String> errorMsgList = new ArrayList<>(10);

			JSONObject props = cardBO.getProps();

			validateBO.getRequired().forEach(required -> {
				String targetKey = required.getId();

				boolean isEmpty = isFieldEmpty(props, targetKey);

				if (isEmpty) {
					errorMsgList.add((String) required.getLabel());
				}

				// Called for every required entry, whether or not it failed, but it acts only for
				// the cardTitle id.
				updateCardTitleIfNeeded(required, props, validateBO, cardTitleRef, context.getEnabledLangs());
			});

			if (!errorMsgList.isEmpty()) {
				String mustInputTips = ResManager.loadKDString("必填。", "ValidationOptimizer_0",
						"hrmp-hrobs-business", new Object[0]);
				return ValidationResult.error(String.join("，", errorMsgList) + mustInputTips);
			}
			return ValidationResult.success();
		}

		private boolean isFieldEmpty(JSONObject props, String targetKey) {
			if (targetKey.contains(".")) {
				String[] keyParts = targetKey.split("\\.");
				return JsonFieldChecker.checkNestedKey(props, keyParts, 0);
			} else {
				return JsonFieldChecker.checkObjectForKey(props, targetKey);
			}
		}

		private void updateCardTitleIfNeeded(UniversalBO required, JSONObject props, ValidateBO validateBO,
				AtomicReference<String> cardTitleRef, List<EnabledLang> enabledLangs) {
			String targetKey = required.getId();

			// Only a non-empty cardTitle replaces the prefix. The replacement is the
			// language-resolved text, falling back to the entry's own cardTitle.
			if ("cardTitle".equals(targetKey) && !isFieldEmpty(props, targetKey)) {
				String cardTitleStr = props.getString("cardTitle");
				if (StringUtils.isNotEmpty(cardTitleStr)) {
					Map<String, String> cardTitleMap = JSONObject.parseObject(cardTitleStr,
							new TypeReference<Map<String, String>>() {});
					cardTitleRef.set(resolveCardTitleByLangPriority(cardTitleMap, validateBO.getCardTitle(), enabledLangs));
				}
			}
		}
	}

	/**
	 * Relies on the over-limit index built by collectCards, and matches on the validate entry's
	 * component name rather than the card's.
	 */
	public static class CarouselLimitValidator implements Validator {

		@Override
		public ValidationResult validate(ValidateBO validateBO, CardBO cardBO, ValidationContext context,
				AtomicReference<String> cardTitleRef) {
			if ("BizCarousel".equals(validateBO.getComponentName())
					&& context.getCarouselOverLimitMap().containsKey(validateBO.getComponentId())) {
				return ValidationResult.error(ResManager.loadKDString("轮播图限制为10张，请删除多余的轮播图。",
						"ValidationOptimizer_1", "hrmp-hrobs-business", new Object[0]));
			}
			return ValidationResult.success();
		}
	}

	/**
	 * Scans the card props at every depth for nodes whose jumpMode or jumpDetailMode is "outer".
	 * Each such node with a non-empty outerUrl that fails URL_PATTERN adds one label, so two bad
	 * nodes repeat the label. An empty outerUrl is not reported here.
	 */
	public static class JumpSettingUrlValidator implements Validator {

		@Override
		public ValidationResult validate(ValidateBO validateBO, CardBO cardBO, ValidationContext context,
				AtomicReference<String> cardTitleRef) {
			List<String> errorMsgList = new ArrayList<>();

			JSONObject props = cardBO.getProps();

			scanOuterUrls(props, errorMsgList);

			if (!errorMsgList.isEmpty()) {
				String urlErrorTips = ResManager.loadKDString("必须以http://或https://开头。",
						"ValidationOptimizer_2", "hrmp-hrobs-business", new Object[0]);
				return ValidationResult.error(String.join("，", errorMsgList) + urlErrorTips);
			}
			return ValidationResult.success();
		}

		/**
		 * The fastjson JSONObject and JSONArray branches come before the plain Map and List
		 * branches, which cover nested values of other map and list types. Any other value ends
		 * the recursion.
		 */
		private void scanOuterUrls(Object obj, List<String> errorMsgList) {
			if (obj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) obj;

				if (isOuterJumpNode(jsonObj)) {
					String outerUrl = jsonObj.getString("outerUrl");
					if (StringUtils.isNotEmpty(outerUrl) && !URL_PATTERN.matcher(outerUrl).matches()) {
						errorMsgList.add(ResManager.loadKDString("跳转链接",
								"ValidationOptimizer_3", "hrmp-hrobs-business", new Object[0]));
					}
				}

				// Recursion continues into the node's own values, so outer nodes nested inside
				// another outer node are also checked.
				for (Object value : jsonObj.values()) {
					scanOuterUrls(value, errorMsgList);
				}
			} else if (obj instanceof JSONArray) {
				for (Object element : (JSONArray) obj) {
					scanOuterUrls(element, errorMsgList);
				}
			} else if (obj instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<Object, Object> map = (Map<Object, Object>) obj;

				if (isOuterJumpNode(obj)) {
					Object outerUrl = map.get("outerUrl");
					if (outerUrl instanceof String && StringUtils.isNotEmpty((String) outerUrl)
							&& !URL_PATTERN.matcher((String) outerUrl).matches()) {
						errorMsgList.add(ResManager.loadKDString("跳转链接",
								"ValidationOptimizer_3", "hrmp-hrobs-business", new Object[0]));
					}
				}

				for (Object value : map.values()) {
					scanOuterUrls(value, errorMsgList);
				}
			} else if (obj instanceof List) {
				for (Object element : (List<?>) obj) {
					scanOuterUrls(element, errorMsgList);
				}
			}
		}

		private boolean isOuterJumpNode(Object obj) {
			if (obj instanceof JSONObject) {
				JSONObject jsonObj = (JSONObject) obj;
				return "outer".equals(jsonObj.getString("jumpMode"))
						|| "outer".equals(jsonObj.getString("jumpDetailMode"));
			} else if (obj instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<Object, Object> map = (Map<Object, Object>) obj;
				return "outer".equals(map.get("jumpMode"))
						|| "outer".equals(map.get("jumpDetailMode"));
			}
			return false;
		}
	}

    /**
     * Runs only when dataSetConfig has a non-zero id and all four selection arrays are present;
     * otherwise it passes. It gathers filter paramName, dimension key, indicator key and
     * dataNameSouce value, and hands them to CardDataSetValidator.validateWBCardFields.
     */
    public static class DataSetValidator implements Validator {

        @Override
        public ValidationResult validate(ValidateBO validateBO, CardBO cardBO, ValidationContext context,
                                        AtomicReference<String> cardTitleRef) {

            JSONObject props = cardBO.getProps();
            JSONObject dataSetConfig = props.getJSONObject("dataSetConfig");
            if(dataSetConfig == null || !dataSetConfig.containsKey("id")){
                return ValidationResult.success();
            }
            Long cardDataSetId = dataSetConfig.getLong("id");
            // An id of 0 is treated like no data set being selected.
            if(cardDataSetId == null || cardDataSetId == 0L){
                return ValidationResult.success();
            }

            JSONArray filter = props.getJSONArray("filter");
            JSONArray dimensionSelectedData = props.getJSONArray("dimensionSelectedData");
            JSONArray indicatorSelectedData = props.getJSONArray("indicatorSelectedData");
            JSONArray dataNameSource = props.getJSONArray("dataNameSouce");

            // If any one of the four arrays is absent, the data set comparison is skipped
            // entirely.
            if(filter != null && dimensionSelectedData != null && indicatorSelectedData != null && dataNameSource != null){

                CardDataSetValidatorBo cardDataSetValidatorBo = new CardDataSetValidatorBo();
                List<String> paramKeyList = filter.stream()
                        .map(jsonValue-> ((JSONObject)jsonValue).getString("paramName"))
                        .collect(Collectors.toList());
                List<String> dimensionKeyList = dimensionSelectedData.stream()
                        .map(jsonValue-> ((JSONObject)jsonValue).getString("key"))
                        .collect(Collectors.toList());
                List<String> statisticsKeyList = indicatorSelectedData.stream()
                        .map(jsonValue-> ((JSONObject)jsonValue).getString("key"))
                        .collect(Collectors.toList());
                List<String> authKeyList = dataNameSource.stream()
                        .map(jsonValue-> ((JSONObject)jsonValue).getString("value"))
                        .collect(Collectors.toList());
                cardDataSetValidatorBo.setAuthKeyList(authKeyList);
                cardDataSetValidatorBo.setDimensionKeyList(dimensionKeyList);
                cardDataSetValidatorBo.setParamKeyList(paramKeyList);
                cardDataSetValidatorBo.setStatisticsKeyList(statisticsKeyList);
                CardDataSetValidatorBo validatorResult = CardDataSetValidator.validateWBCardFields(cardDataSetId,cardDataSetValidatorBo);
                // Any non-empty list returned by the data set check produces one general message,
                // and the listed keys are not included in it.
                authKeyList  = validatorResult.getAuthKeyList();
                dimensionKeyList  = validatorResult.getDimensionKeyList();
                paramKeyList = validatorResult.getParamKeyList();
                statisticsKeyList  = validatorResult.getStatisticsKeyList();
                if(!authKeyList.isEmpty() || !dimensionKeyList.isEmpty()|| !paramKeyList.isEmpty() || !statisticsKeyList.isEmpty()){
                    String changedTips = ResManager.loadKDString("卡片上所引用的数据集已经发生更改，请重新选择数据集。",
                            "ValidationOptimizer_4", "hrmp-hrobs-business", new Object[0]);
                    return ValidationResult.error(changedTips);
                }
            }
            return ValidationResult.success();
        }

    }

}
